/* Stand-in for the social share service's one-key share (cn.sharesdk.onekeyshare.OnekeyShare): only
 * its debug switch, which the app reads to log its share steps. */
package cn.sharesdk.onekeyshare;

public class OnekeyShare {
    public static boolean debug = false;
}
