// Stand-in for the NativeX SDK offer-file status kept in OfferFile (com.nativex.monetization.download).
package com.nativex.monetization.download;

public enum DownloadStatus {
}
