/*
 * Holds the AppLockService that returned it; the field is package-private, so only code in this
 * package can get the service out.
 */
package vn.prirovia.apps.messagelocker.smslock.service;

import android.os.Binder;

/**
 * Handed out by AppLockService.onBind; holds the service for the bound caller.
 */
public class ServiceBinder extends Binder {
    final AppLockService service;

    ServiceBinder(AppLockService service) {
        this.service = service;
    }
}
