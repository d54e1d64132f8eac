// Stand-in for the Qiniu upload SDK (com.qiniu.android.storage): upload options (callers pass null).
package com.qiniu.android.storage;

public class UploadOptions {
}
