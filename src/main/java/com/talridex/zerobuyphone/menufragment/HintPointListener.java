/*
 * Declares a callback with a no-argument show and hide; MenuFragment keeps one through
 * setHintPointListener.
 */
package com.talridex.zerobuyphone.menufragment;

public interface HintPointListener {

        void show();

        void hide();

}
