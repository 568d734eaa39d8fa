package app.ui.scroll.listener;

public interface ScrollCallback {
}
