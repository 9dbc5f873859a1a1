package android.taobao.windvane.webview;

/** A web view plug-ins are made for. */
public interface IWebView {
}
