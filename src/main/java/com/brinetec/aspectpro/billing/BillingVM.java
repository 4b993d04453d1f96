package com.brinetec.aspectpro.billing;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.audio.NetworkUtil;
import app.subscription.billing.BillingCallbacks;
import app.subscription.billing.BillingManager;

import b.n.a_2;
import b.n.g;
import b.n.j;
import b.n.r;

import com.android.billingclient.api.BillingClient;

public class BillingVM extends a_2 implements j, BillingCallbacks {

  public BillingManager billingManager;

  public BillingVM(Application app) {
    super(app);
  }

  public void onCreate() {
  }

  @r(g.a_2.ON_DESTROY)
  public void onDestroy() {
    BillingManager manager = billingManager;
    if (manager != null) {
      BillingClient client = manager.billingClient;
      // Only a client that is still ready is ended and dropped; a client that is not ready stays
      // referenced on the manager.
      if (client != null && client.isReady()) {
        manager.billingClient.endConnection();
        manager.billingClient = null;
      }
    }
  }

  /* Creates a new billing manager whenever a broadcast is received */
  public BroadcastReceiver reconnectReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      NetworkUtil.isNetworkConnected(context);
      // Each broadcast replaces the previous manager with a new one; the old manager's client is
      // not ended here.
      billingManager = new BillingManager(c_4, BillingVM.this);
    }
  };
}
