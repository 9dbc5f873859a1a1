package android.taobao.zenlarex.m;

/** Stand-in (web container SDK, obfuscated name): what an event listener answers (null: nothing). */
public class c {
}
