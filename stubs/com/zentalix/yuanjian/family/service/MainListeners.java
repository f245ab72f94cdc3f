// Stand-in for the camera SDK's main-screen listener of its older service variant.
package com.zentalix.yuanjian.family.service;

public interface MainListeners {
}
