// Stand-in for the camera SDK's request to stop playing a cloud recording.
package com.zentalix.yuanjian.family.Utils.req;

public class StopCloudVodRequest {
}
