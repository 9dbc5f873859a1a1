package android.taobao.windvane.b;

/** Stand-in (web container SDK, obfuscated name): the start-up config, one field each. */
public class c {
    /** ttid */
    public String a;
    /** imei */
    public String b;
    /** imsi */
    public String c;
    /** app key */
    public String e;
    /** app tag */
    public String g;
    /** app version */
    public String h;
}
