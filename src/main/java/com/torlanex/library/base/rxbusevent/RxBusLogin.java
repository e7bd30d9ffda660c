package com.torlanex.library.base.rxbusevent;

/** The RxBus event asking for the login page (posted by TouristUtil after a login tap in visitor mode). */
public class RxBusLogin {
}
