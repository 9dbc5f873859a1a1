package android.taobao.windvane.m;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in (web container SDK, obfuscated name): the event center that hands each event to every listener. */
public class d {
    private static final d instance = new d();
    private final List<b> listeners = new CopyOnWriteArrayList<b>();

    public static d getInstance() {
        return instance;
    }

    public void addEventListener(b listener) {
        listeners.add(listener);
    }

    public void removeEventListener(b listener) {
        listeners.remove(listener);
    }

    public void onEvent(int type, android.taobao.zenlarex.m.a_2 source, Object... args) {
        for (b listener : listeners) {
            listener.onEvent(type, source, args);
        }
    }
}
