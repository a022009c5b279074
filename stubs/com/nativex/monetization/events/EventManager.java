// Stand-in for the NativeX SDK event reporter: queues smart-offer results and logs them on flush.
package com.nativex.monetization.events;

import com.nativex.common.NLog;
import com.nativex.monetization.smartoffers.OfferResult;

import java.util.ArrayList;
import java.util.List;

public class EventManager {

    private static final EventManager INSTANCE = new EventManager();

    private final List<OfferResult> pending = new ArrayList<OfferResult>();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public synchronized void sendSmartOfferResults(List<OfferResult> results) {
        pending.addAll(results);
    }

    public synchronized void flush() {
        NLog.log("Smart offer results: " + pending.size());
        pending.clear();
    }
}
