package com.gf.major.push.Listner;

/**
 * Callback for a step that ends later, such as a server reply or a sign-in.
 */
public interface GenericEventListner {
    void genericEvent();
}
