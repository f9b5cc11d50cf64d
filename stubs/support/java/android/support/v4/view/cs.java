package android.support.v4.view;

/**
 * Stand-in for the support library's page change listener (obfuscated name kept): a(position)
 * tells that a page was selected.
 */
public interface cs {

    void a(int position);
}
