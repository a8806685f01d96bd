/*
 * Timer task whose run method only writes a fixed log message.
 */
package com.telroto.ORBA;

import java.util.TimerTask;

class firstTask extends TimerTask {
    @Override
    public void run() {
        Common.log("aaaa");
    }
}
