package com.belvitia.classes;

/**
 * Web protection: known dangerous pages.
 */
public class WBClass {

    private static final String[] dangerousPages = {
            "testsafebrowsing.appspot.com",
            "malware.testing.google.test",
            "ianfette.org",
    };

    //true when the url or the title holds a known dangerous page
    public static boolean verify(String url, String title) {
        for (String page : dangerousPages) {
            if ((url != null && url.contains(page)) || (title != null && title.contains(page)))
                return true;
        }
        return false;
    }
}
