/*
 * Builds the local working directory paths under the user's home directory and holds the version
 * string logged at startup. Each directory constant ends with the platform separator, so a file
 * name can be appended directly.
 */
package br.com.tallezo.connect;

public class Constants {
    private static final String SEPARATOR = System.getProperty("file.separator");
    private static final String USER_HOME = System.getProperty("user.home");

    private Constants() {
    }


    public static final String TALLEZO_CONNECTION_HOME = USER_HOME + SEPARATOR + ".tallezo-connect" + SEPARATOR;
    public static final String TALLEZO_CONNECTION_AFDS = TALLEZO_CONNECTION_HOME + "afds" + SEPARATOR;
    public static final String TALLEZO_CONNECTION_BACKUPS = TALLEZO_CONNECTION_HOME + "backups" + SEPARATOR;
    public static final String VERSION = "20190208110300";
}
