/*
 * Reads an upgrade server XML response from a stream and builds a Versions tree from it, or
 * reports an ErrorCode instead. getServerData walks the pull-parser events in document order and
 * only acts on start tags. Each child element (Basic, Spi, Patchs, Patch, Prompts, Prompt) is
 * attached to the most recently added Version, and Patch and Prompt go into the container that the
 * last Patchs or Prompts tag set. End tags are ignored, so placement depends on the order of start
 * tags rather than on nesting. Any structural problem ends parsing at once with error code 2000.
 */
package com.evmero.mdmlibrary.upgrade.Utils;

import android.util.Log;
import android.util.Xml;

import com.evmero.mdmlibrary.upgrade.objects.ErrorCode;
import com.evmero.mdmlibrary.upgrade.objects.Firmware;
import com.evmero.mdmlibrary.upgrade.objects.FirmwareSpi;
import com.evmero.mdmlibrary.upgrade.objects.Patch;
import com.evmero.mdmlibrary.upgrade.objects.Patchs;
import com.evmero.mdmlibrary.upgrade.objects.Prompt;
import com.evmero.mdmlibrary.upgrade.objects.Prompts;
import com.evmero.mdmlibrary.upgrade.objects.Version;
import com.evmero.mdmlibrary.upgrade.objects.Versions;
import com.evmero.mdmlibrary.utils.LogUtils;

import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * <strong>Pull parser for the upgrade server's XML response.</strong>
 * <pre>
  {@code
  <Response ErrorCode="0">
  <Versions>
      <Version Updated="...">
          <Basic ... />
          <Spi ... />
          <Patchs><Patch ... /></Patchs>
          <Prompts><Prompt ... /></Prompts>
      </Version>
  </Versions>
 </Response>}
 * </pre>
 */
public class PullParserXml {

    /**
     * Used only for the android Log calls; the other messages go through LogUtils with its own
     * tag.
     */
    private static final String TAG = "PullParserXml";

    /**
     * Name of the root element whose ErrorCode attribute decides whether the payload is read at
     * all.
     */
    public static final String RESPONSE = "Response";
    public static final String ERRORCODE = "ErrorCode";

    // firmware
    public static final String FWNAME = "Main";

    /**
     * The class keeps no state besides its constants, so each getServerData call stands alone and
     * one instance can be reused.
     */
    public PullParserXml() {
    }

    /**
     * Parses the server data with a pull parser.
     *
     * @return the parsed {@link Versions}, an {@link ErrorCode} on error, or null if the stream is null
     */
    public Object getServerData(InputStream is) throws Exception {
        // Current pull-parser event type; it is advanced at the end of every loop pass by
        // parser.next().
        int event;
        String name;

        // Stays null until a Versions start tag is seen, so a response without one returns null
        // rather than an error.
        Versions data = null;
        // Created up front and returned only after a non-zero server code or a 2000 structural
        // code has been set on it.
        ErrorCode ec = new ErrorCode();

        // A null stream returns null before a parser is created; callers must therefore tell three
        // results apart: Versions, ErrorCode or null.
        if (null == is) {
            return null;
        }

        // The stream is decoded as UTF-8 no matter what the XML declaration says; parser and IO
        // errors from setInput or next propagate out of the method.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // Logs every event, so a large response produces one debug line per event.
            LogUtils.d(LogUtils.TAG, "PullParserXml--getServerData event=" + event);
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    LogUtils.d(LogUtils.TAG, "PullParserXml--getServerData name=" + name);

                    // The response code is looked for only on the attribute at index 0; if
                    // ErrorCode is not the first attribute it is skipped and parsing goes on.
                    if (RESPONSE.equals(name)) {
                        String ern = parser.getAttributeName(0);
                        if (ERRORCODE.equals(ern)) {
                            String ecstr = parser.getAttributeValue(0);
                            // A non-numeric value makes Integer.parseInt throw
                            // NumberFormatException, which propagates to the caller.
                            int ecx = Integer.parseInt(ecstr);
                            // Code 0 means success and parsing continues; for example
                            // ErrorCode="5" returns at once with an ErrorCode holding 5 and
                            // nothing else is read.
                            if (ecx != 0) {
                                ec.setErrorCode(ecx);
                                return ec;
                            }
                        }
                    } else if ("Versions".equals(name)) {
                        // A second Versions tag would replace this object and drop every Version
                        // collected so far.
                        data = new Versions();

                    } else if ("Version".equals(name)) {
                        Version object = new Version();

                        // Only the Updated attribute is copied; any other attribute on Version is
                        // ignored.
                        int count = parser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            String upded = parser.getAttributeName(i);
                            if ("Updated".equals(upded)) {
                                object.setUpdateTime(parser.getAttributeValue(i));
                            }
                        }

                        // A Version seen before any Versions tag cannot be stored, so parsing
                        // stops with 2000.
                        if (null == data) {
                            LogUtils.e(LogUtils.TAG, "PullParserXml--getServerData parser Payload error, because obj is null!");
                            // 2000 is the single code this method uses for every structural
                            // failure, so callers cannot tell which element caused it.
                            ec.setErrorCode(2000);
                            return ec;
                        } else {
                            if (data instanceof Versions) {
                                // Appending keeps document order; the child handlers below rely on
                                // the last element of this list being the Version currently being
                                // filled.
                                data.addVersionToList(object);
                            } else {
                                Log.e(TAG, "parser Payload error, because obj is not instanceof Device!");
                                LogUtils.e(LogUtils.TAG, "PullParserXml--getServerData  because obj is not instanceof Device!");
                                ec.setErrorCode(2000);
                                return ec;
                            }
                        }
                    } else if ("Basic".equals(name)) {
                        Firmware object = new Firmware();

                        // Attribute names are matched exactly and case-sensitively; unknown names
                        // are skipped, and setters not called leave the Firmware fields as its
                        // constructor set them.
                        int count = parser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            String id = parser.getAttributeName(i);
                            if ("id".equals(id)) {
                                object.setId(parser.getAttributeValue(i));
                            } else if ("name".equals(id)) {
                                object.setName(parser.getAttributeValue(i));
                            } else if ("version".equals(id)) {
                                object.setVersion(parser.getAttributeValue(i));
                            } else if ("URL".equals(id)) {
                                object.setURL(parser.getAttributeValue(i));
                            } else if ("MD5".equals(id)) {
                                object.setMD5(parser.getAttributeValue(i));
                            } else if ("SizeInKB".equals(id)) {
                                object.setSizeInKB(parser.getAttributeValue(i));
                            } else if ("attribute".equals(id)) {
                                object.setAttribute(parser.getAttributeValue(i));
                            } else if ("customerId".equals(id)) {
                                object.setCustomerId(parser.getAttributeValue(i));
                            } else if ("downloadPath".equals(id)) {
                                // The downloadPath attribute's value is not read; the path is
                                // taken from UpdateState.getFullPathFromConfigPath() whenever the
                                // attribute is present at all.
                                object.setDownloadPath(UpdateState.getFullPathFromConfigPath());
                            }
                        }
                        if (null == data) {
                            LogUtils.e(LogUtils.TAG, "PullParserXml--getServerData parser Payload error, because obj is null!");
                            ec.setErrorCode(2000);
                            return ec;
                        } else {
                            if (data instanceof Versions) {
                                // Because end tags are ignored, a Basic appearing after a closing
                                // Version tag still lands on the last Version added.
                                List<Version> versions = data.getVersions();
                                int len = versions.size();
                                // A Basic before any Version has nowhere to go, so parsing stops
                                // with 2000.
                                if (len < 1) {
                                    LogUtils.e(LogUtils.TAG, "PullParserXml--getServerData  obj is not instanceof Device!");
                                    ec.setErrorCode(2000);
                                    return ec;
                                }
                                // For example, with three Version tags seen so far, len is 3 and
                                // the firmware goes to index 2, the third one.
                                Version version = versions.get(len - 1);
                                // A later Basic in the same Version replaces this firmware rather
                                // than adding a second one.
                                version.setFirmware(object);
                            } else {
                                Log.e(TAG, "parser Payload error, because obj is not instanceof Device!");
                                LogUtils.e(LogUtils.TAG, "PullParserXml--getServerData obj is not instanceof Device!");
                                ec.setErrorCode(2000);
                                return ec;
                            }
                        }
                    } else if ("Spi".equals(name)) {
                        FirmwareSpi object = new FirmwareSpi();

                        // Same exact-name matching as Basic, with board, hardware, memory,
                        // recovery, bootloader and format fields specific to the Spi entry.
                        int count = parser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            String id = parser.getAttributeName(i);
                            if ("id".equals(id)) {
                                object.setId(parser.getAttributeValue(i));
                            } else if ("name".equals(id)) {
                                object.setName(parser.getAttributeValue(i));
                            } else if ("URL".equals(id)) {
                                object.setURL(parser.getAttributeValue(i));
                            } else if ("MD5".equals(id)) {
                                object.setMD5(parser.getAttributeValue(i));
                            } else if ("SizeInKB".equals(id)) {
                                object.setSizeInKB(parser.getAttributeValue(i));
                            } else if ("boardname".equals(id)) {
                                object.setBoardName(parser.getAttributeValue(i));
                            } else if ("verhw".equals(id)) {
                                object.setHwVersion(parser.getAttributeValue(i));
                            } else if ("memsize".equals(id)) {
                                object.setMemorySize(parser.getAttributeValue(i));
                            } else if ("verrec".equals(id)) {
                                object.setRecoveryVersion(parser.getAttributeValue(i));
                            } else if ("verubt".equals(id)) {
                                object.setUbootVersion(parser.getAttributeValue(i));
                            } else if ("customerId".equals(id)) {
                                object.setCustomerId(parser.getAttributeValue(i));
                            } else if ("format".equals(id)) {
                                object.setFormat(parser.getAttributeValue(i));
                            }
                        }
                        if (null == data) {
                            LogUtils.e(LogUtils.TAG, "PullParserXml--getServerData obj is null!");
                            ec.setErrorCode(2000);
                            return ec;
                        } else {
                            if (data instanceof Versions) {
                                List<Version> versions = data.getVersions();
                                int len = versions.size();
                                if (len < 1) {
                                    Log.e(TAG, "parser Payload error, because obj is not instanceof Device!");
                                    ec.setErrorCode(2000);
                                    return ec;
                                }
                                Version version = versions.get(len - 1);
                                // As with Basic, only one Spi is kept per Version; a repeated Spi
                                // overwrites the earlier one.
                                version.setFirmwareSpi(object);
                            } else {
                                LogUtils.e(LogUtils.TAG, "PullParserXml--getServerData obj is not instanceof Device!");
                                ec.setErrorCode(2000);
                                return ec;
                            }
                        }
                    } else if ("Patchs".equals(name)) {
                        // Each Patchs tag installs a fresh, empty container on the current
                        // Version, so any Patch entries gathered under an earlier Patchs tag in
                        // that Version are dropped.
                        Patchs obj = new Patchs();
                        if (null == data) {
                            LogUtils.e(LogUtils.TAG, "PullParserXml--getServerData Patchs.START_TAG obj is null!");
                            ec.setErrorCode(2000);
                            return ec;
                        } else {
                            if (data instanceof Versions) {
                                List<Version> versions = data.getVersions();
                                int len = versions.size();
                                if (len < 1) {
                                    Log.e(TAG, "parser Payload error, because obj is not instanceof Device!");
                                    ec.setErrorCode(2000);
                                    return ec;
                                }
                                Version version = versions.get(len - 1);
                                version.setPatchs(obj);
                            } else {
                                Log.e(TAG, "parser Payload error, because obj is not instanceof Device!");
                                ec.setErrorCode(2000);
                                return ec;
                            }
                        }
                    } else if ("Patch".equals(name)) {
                        // Patch reads the same attribute set as Basic except customerId and
                        // downloadPath.
                        Patch object = new Patch();

                        int count = parser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            String id = parser.getAttributeName(i);
                            if ("id".equals(id)) {
                                object.setId(parser.getAttributeValue(i));
                            } else if ("name".equals(id)) {
                                object.setName(parser.getAttributeValue(i));
                            } else if ("version".equals(id)) {
                                object.setVersion(parser.getAttributeValue(i));
                            } else if ("URL".equals(id)) {
                                object.setURL(parser.getAttributeValue(i));
                            } else if ("MD5".equals(id)) {
                                object.setMD5(parser.getAttributeValue(i));
                            } else if ("SizeInKB".equals(id)) {
                                object.setSizeInKB(parser.getAttributeValue(i));
                            } else if ("attribute".equals(id)) {
                                object.setAttribute(parser.getAttributeValue(i));
                            }
                        }

                        if (null == data) {
                            Log.e(TAG, "parser Payload error, because obj is null!");
                            ec.setErrorCode(2000);
                            return ec;
                        } else {
                            if (data instanceof Versions) {
                                List<Version> versions = data.getVersions();
                                int len = versions.size();
                                if (len < 1) {
                                    Log.e(TAG, "parser Payload error, because obj is not instanceof Device!");
                                    ec.setErrorCode(2000);
                                    return ec;
                                }
                                Version version = versions.get(len - 1);
                                // Adds to whatever getPatchs returns for the last Version, so a
                                // Patchs start tag is expected earlier within that Version.
                                version.getPatchs().addPatchToList(object);
                            } else {
                                Log.e(TAG, "parser Payload error, because obj is not instanceof Device!");
                                ec.setErrorCode(2000);
                                return ec;
                            }
                        }
                    } else if ("Prompts".equals(name)) {
                        // Works like Patchs: a new empty container replaces any earlier one on the
                        // current Version.
                        Prompts obj = new Prompts();

                        if (null == data) {
                            Log.e(TAG, "parser Payload error, because obj is null!");
                            ec.setErrorCode(2000);
                            return ec;
                        } else {
                            if (data instanceof Versions) {
                                List<Version> versions = data.getVersions();
                                int len = versions.size();
                                if (len < 1) {
                                    Log.e(TAG, "parser Payload error, because obj is not instanceof Device!");
                                    ec.setErrorCode(2000);
                                    return ec;
                                }
                                Version version = versions.get(len - 1);
                                version.setPrompts(obj);
                            } else {
                                Log.e(TAG, "parser Payload error, because obj is not instanceof Device!");
                                ec.setErrorCode(2000);
                                return ec;
                            }
                        }
                    } else if ("Prompt".equals(name)) {
                        Prompt object = new Prompt();

                        // Unlike the other handlers, msg and id are matched by substring and the
                        // first matching branch wins; for example an attribute named msg_en is
                        // stored as the message, and one named appid as the app id.
                        int count = parser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            if ("language".equals(parser.getAttributeName(i))) {
                                object.setLanguage(parser.getAttributeValue(i));
                            } else if ("title".equals(parser.getAttributeName(i))) {
                                object.setTitle(parser.getAttributeValue(i));
                            } else if (parser.getAttributeName(i).contains("msg")) {
                                object.setMsg(parser.getAttributeValue(i));
                            } else if (parser.getAttributeName(i).contains("id")) {
                                object.setAppId(parser.getAttributeValue(i));
                            } else if (parser.getAttributeName(i).contains("customerId")) {
                                object.setCustomID(parser.getAttributeValue(i));
                            }
                        }

                        if (null == data) {
                            Log.e(TAG, "parser Payload error, because obj is null!");
                            ec.setErrorCode(2000);
                            return ec;
                        } else {
                            if (data instanceof Versions) {
                                List<Version> versions = data.getVersions();
                                int len = versions.size();
                                if (len < 1) {
                                    Log.e(TAG, "parser Payload error, because obj is not instanceof Device!");
                                    ec.setErrorCode(2000);
                                    return ec;
                                }
                                Version version = versions.get(len - 1);
                                // Adds to the container returned by getPrompts for the last
                                // Version, which a preceding Prompts tag in that Version is
                                // expected to have set.
                                version.getPrompts().addPromptToList(object);
                            } else {
                                Log.e(TAG, "parser Payload error, because obj is not instanceof Device!");
                                ec.setErrorCode(2000);
                                return ec;
                            }
                        }
                    }
                    break;
                // Closing tags carry no data here; they are not used to check that elements are
                // properly nested.
                case XmlPullParser.END_TAG:
                    break;
            }
            // Advances to the next event; the loop ends when the parser reports END_DOCUMENT.
            event = parser.next();
        }
        // Reached only when no error was returned; a response such as a lone Response tag with
        // ErrorCode="0" and no Versions element gives null here.
        return data;
    }

}
