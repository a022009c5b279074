// Stand-in for the NativeX SDK download-queue status (com.nativex.monetization.enums).
package com.nativex.monetization.enums;

public enum DownloadStatus {
    STATUS_PENDING
}
