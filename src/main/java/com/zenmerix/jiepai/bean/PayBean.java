/*
 * Holds a payment order's number, out_trade_no.
 */
package com.zenmerix.jiepai.bean;

public class PayBean {

    public static class Data {
        private String out_trade_no;

        public String getOut_trade_no() {
            return out_trade_no;
        }
    }
}
