/*
 * Holds a BillingManager in an application-scoped view model, rebuilding it from a broadcast
 * receiver and ending its BillingClient connection when an observed lifecycle reaches ON_DESTROY.
 * The receiver builds each new manager with this view model as its BillingCallbacks, and onDestroy
 * acts on whichever manager is current at that moment.
 */
package com.brinetec.aspectpro.billing;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.audio.NetworkUtil;
import app.subscription.billing.BillingCallbacks;
import app.subscription.billing.BillingManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;

public class BillingVM extends AndroidViewModel implements LifecycleObserver, BillingCallbacks {

  public BillingManager billingManager;
  public TextView statusView;

  public BillingVM(Application app) {
    super(app);
  }

  public void onCreate() {
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void onDestroy() {
    BillingManager manager = billingManager;
    if (manager != null) {
      BillingClient client = manager.client;
      // The connection is ended only when the client reports ready; the client is then cleared, so
      // a later ON_DESTROY finds null and does nothing.
      if (client != null && client.isReady()) {
        manager.client.endConnection();
        manager.client = null;
      }
    }
  }

  /* Creates a new billing manager whenever a broadcast is received */
  public BroadcastReceiver reconnectReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      NetworkUtil.isNetworkConnected(context);
      billingManager = new BillingManager(getApplication(), BillingVM.this);
    }
  };
}
