/*
 * Hook that receives each decoded QR string first; returning true claims the string and stops
 * further handling.
 */
package com.nd.qrcode;

import android.content.Context;

public interface IQRAction {
    boolean onAfterScan(Context context, String scanResult);
}
