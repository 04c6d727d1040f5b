// Stand-in for MediaPipe Tasks Vision, which the registry does not serve: only the members this app calls.
package com.google.mediapipe.tasks.core;

/**
 * Model and hardware settings. The stand-in runs no model, so it reads no asset.
 */
public class BaseOptions {
    private BaseOptions() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setDelegate(Delegate delegate) {
            return this;
        }

        public Builder setModelAssetPath(String modelAssetPath) {
            return this;
        }

        public BaseOptions build() {
            return new BaseOptions();
        }
    }
}
