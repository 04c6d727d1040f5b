// Stand-in for the Qiniu upload SDK, whose served version lacks the calls this app makes: only the members this app calls.
package com.qiniu.android.storage;

import com.qiniu.android.common.Zone;

/**
 * Upload settings. The stand-in always sends the whole file in one request, so the threshold and
 * resumable-upload settings are kept and not used.
 */
public class Configuration {
    public static final int RESUME_UPLOAD_VERSION_V2 = 1;

    private Configuration() {
    }

    public static class Builder {
        public Builder zone(Zone zone) {
            return this;
        }

        public Builder putThreshold(int putThreshold) {
            return this;
        }

        public Builder useConcurrentResumeUpload(boolean useConcurrentResumeUpload) {
            return this;
        }

        public Builder resumeUploadVersion(int resumeUploadVersion) {
            return this;
        }

        public Configuration buildV2() {
            return new Configuration();
        }
    }
}
