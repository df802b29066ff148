// Test-side door to the stand-in's settle logic: marks an Alipay/WeChat order paid, as the pay platform's notice would.
package com.obvalia.haowen.server;

public final class Payments {

    private Payments() {
    }

    /** Marks the order with this order_no paid. */
    public static void settle(Backend backend, String orderNo) {
        synchronized (backend) {
            TradeRoutes.settle(backend, backend.order(orderNo));
        }
    }
}
