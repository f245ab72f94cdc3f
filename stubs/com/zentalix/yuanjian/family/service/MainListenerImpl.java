// Stand-in for the camera SDK's main-screen listener implementation.
package com.zentalix.yuanjian.family.service;

public class MainListenerImpl implements MainListeners {
}
