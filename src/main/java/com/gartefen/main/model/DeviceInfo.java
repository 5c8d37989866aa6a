/*
 * Collects device facts for the server and runs diagnostic network and shell commands.
 * Constructing a DeviceInfo fills platform, hardware and OS version from Build. When
 * LocationHelper returns a location, it also fills a formatted latitude and longitude, and
 * getJsonAsObject turns a fresh instance into a Gson tree. The static helpers resolve host
 * addresses and describe the screen. They also route ping, traceroute and tcpdump through
 * execCommand, which starts a process and returns its standard output as one string. Methods
 * marked @WorkerThread block on DNS lookups or child processes.
 */
package com.gartefen.main.model;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.gartefen.main.App;
import com.gartefen.main.util.helper.LocationHelper;
import com.gartefen.main.util.helper.TextHelper;
import com.gartefen.main.util.library.Json;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import xyz.truenight.utils.log.Tracer;

public class DeviceInfo {
    @SerializedName("platform")
    private String mPlatform = "android"; // android

    @SerializedName("hardware")
    private String mHardware = Build.MANUFACTURER + " " + Build.MODEL;

    @SerializedName("osVersion")
    protected String mOsVersion = Build.VERSION.RELEASE;

    @SerializedName("lat")
    private String mLatitude;

    @SerializedName("lon")
    private String mLongitude;

    /**
     * Reads the ANDROID_ID secure setting through the application's content resolver.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public DeviceInfo() {
        // The location lookup runs on every construction; with no location, mLatitude and
        // mLongitude stay null.
        Location location = LocationHelper.getBestLocation(App.getInstance());

        if (location != null) {
            // The pattern prints exactly five fraction digits, and '.' is forced as the decimal
            // separator whatever the locale, so 55.7558 formats as 55.75580; latitude and
            // longitude never reach 1000, so no grouping separator appears.
            DecimalFormat formatter = new DecimalFormat("#,###.00000");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("ru", "RU"));
            symbols.setDecimalSeparator('.');
            formatter.setDecimalFormatSymbols(symbols);

            mLatitude = formatter.format(location.getLatitude());
            mLongitude = formatter.format(location.getLongitude());
        }
    }

    public static JsonObject getJsonAsObject() {
        // A new instance is built on each call, so the location is read again every time.
        JsonElement result = Json.toJsonTree(new DeviceInfo());
        return result.getAsJsonObject();
    }

    private static final String SPACE = " ";

    /**
     * Shared across threads; each printHostInfo call takes its own number so its log lines can be
     * grouped when calls interleave.
     */
    private static final AtomicInteger mCounter = new AtomicInteger(0);

    public static String getScreenInfo() {
        Context context = App.getInstance();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        Configuration configuration = context.getResources().getConfiguration();
        StringBuilder builder = new StringBuilder();

        builder.append("screenSize=").append(metrics.widthPixels).append("x").append(metrics.heightPixels).append("px").append(SPACE);
        // Pixels are divided by density and rounded, so 1080 px at density 3.0 gives 360 dp.
        builder.append("dpScreenSize=").append(Math.round(metrics.widthPixels / metrics.density)).append("x").append(Math.round(metrics.heightPixels / metrics.density)).append("dp").append(SPACE);
        builder.append("density").append(" = ").append(metrics.density).append(SPACE);
        builder.append("densityDpi").append(" = ").append(metrics.densityDpi).append(SPACE);
        // The mask keeps only the screen-size bits of screenLayout.
        builder.append("screenLayout").append(" = ").append(configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK).append(SPACE);
        builder.append("xdpi").append(" = ").append(metrics.xdpi).append(SPACE);
        builder.append("ydpi").append(" = ").append(metrics.ydpi).append(SPACE);
        builder.append("fontScaleFactor").append(" = ").append(metrics.scaledDensity).append(SPACE);
        builder.append("widthPixels").append("=").append(metrics.widthPixels).append(SPACE);
        builder.append("heightPixels").append("=").append(metrics.heightPixels).append(SPACE);
        // This divides by scaledDensity, which includes the user's font scale, so it differs from
        // dpScreenSize when the font scale is not 1; 1080 px with scaledDensity 3.3 gives about
        // 327.27.
        builder.append("dpWidth").append("=").append(metrics.widthPixels / metrics.scaledDensity).append(SPACE);
        builder.append("dpHeight").append("=").append(metrics.heightPixels / metrics.scaledDensity).append(SPACE);
        builder.append("configuration").append(" = ").append(configuration.toString());

        return builder.toString();
    }

    @WorkerThread
    public static void printHostInfo(String host) {
        int counter = mCounter.incrementAndGet();

        try {
            // An UnknownHostException from either lookup skips all printing, and the exception is
            // logged.
            InetAddressInfo ipInfo = getIpInfo(host);

            Tracer.print("#" + counter + " " + host + " addresses: " + ipInfo.all.length);

            int i = 0;
            for (InetAddress address : ipInfo.all) {
                Tracer.print("#" + counter + " " + i++ + " " + (address == null ? "null" : address.getHostAddress()));
            }
            Tracer.print("#" + counter + " current = " + ipInfo.current);
            // The ping targets only the address getByName chose, not each entry of all, and it
            // runs synchronously within this call.
            Tracer.print("#" + counter + " ping = \n" + DeviceInfo.ping(ipInfo.current.getHostAddress()));
        } catch (UnknownHostException e) {
            Tracer.e(e);
        }
    }

    @WorkerThread
    public static InetAddressInfo getIpInfo(String host) throws UnknownHostException {
        // Two separate lookups give the full address list and the single address getByName picks;
        // getByName throws rather than returning null when resolution fails.
        InetAddress[] allByName = InetAddress.getAllByName(host);
        InetAddress currentAddress = InetAddress.getByName(host);

        return new InetAddressInfo(host, allByName, currentAddress);
    }

    /**
     * Need busybox installed!!!
     * Traceroute utility for UNIX and Linux
     * traceroute - Trace the route to the specified network host
     */
    @WorkerThread
    public static String traceroute(String hosts) {
        // The root flag makes execCommand run the command through su -c.
        return execCommand("/system/xbin/busybox traceroute " + hosts, true);
    }

    /**
     * Linux ping command
     * -c count - Stop after sending count ECHO_REQUEST packets. With deadline option, ping waits for count ECHO_REPLY packets, until the timeout expires.
     * -w deadline - Specify a timeout, in seconds, before ping exits regardless of how many packets have been sent or received. In this case ping does not stop after count packet are sent, it waits either for deadline expire or until count probes are answered or for some error notification from network.
     */
    @WorkerThread
    public static String ping(String hosts) {
        // One echo request with a one-second deadline, so the call ends in about a second even
        // when no reply arrives.
        return execCommand("ping -c 1 -w 1 " + hosts);
    }

    @WorkerThread
    public static String tcpdump(File outputFile) {
        // The command goes through execCommand's space splitting, so the output path must not
        // contain spaces or it becomes several arguments.
        String command = "tcpdump -w " + outputFile.getAbsolutePath() + " -vvv";
        Tracer.print(command);
        // Blocks until tcpdump exits and returns whatever it wrote to standard output.
        return execCommand(command);
    }

    /**
     * Execute command in Runtime
     */
    @WorkerThread
    public static String execCommand(String command) {
        // Delegates with root off.
        return execCommand(new String[]{command}, false);
    }

    @WorkerThread
    public static String execCommand(String command, boolean root) {
        return execCommand(new String[]{command}, root);
    }

    @WorkerThread
    public static String execCommand(String[] command) {
        return execCommand(command, false);
    }

    /**
     * Execute command in Runtime
     */
    @WorkerThread
    public static String execCommand(String[] command, boolean sudo) {
        String[] commandArray;

        List<String> tmpCommand = new ArrayList<>();

        tmpCommand.addAll(Arrays.asList(command));

        // TextHelper.splitAndClearEmpty splits each entry on spaces, and the pieces become
        // separate process arguments, so "ping -c 1 -w 1 host" becomes six arguments; quotes are
        // not interpreted.
        List<String> commandWithBreakers = TextHelper.splitAndClearEmpty(tmpCommand, " ");

        commandArray = commandWithBreakers.toArray(new String[commandWithBreakers.size()]);

        if (sudo) {
            // With sudo, the pieces are joined again with single spaces and handed to su as one -c
            // string, which su's shell parses again.
            commandArray = new String[]{"su", "-c", TextUtils.join(" ", commandWithBreakers)};
        }

        StringBuilder sb = new StringBuilder();

        Process p = null;

        try {
            p = Runtime.getRuntime().exec(commandArray);

            // Only standard output is read; lines are joined with "\n" and get no trailing
            // newline.
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String b;
            while ((b = br.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(b);
            }

            // close
            br.close();

            // Waiting happens after the output is drained, so the child is not left blocked
            // writing to a full pipe.
            p.waitFor();
        } catch (Throwable e) {
            // Any failure is logged, and the text read so far is returned; the result is empty
            // when exec itself fails.
            Tracer.e(e);
        } finally {
            if (p != null) {
                try {
                    // Destroy runs even after a normal exit, and any error it raises is ignored.
                    p.destroy();
                } catch (Throwable e) {
                }
            }
        }

        return sb.toString();
    }

    public static class InetAddressInfo {
        public String host;
        public InetAddress current;
        public InetAddress[] all;

        public InetAddressInfo(String host, InetAddress[] all, InetAddress current) {
            this.host = host;
            // A null list becomes an empty array, so all.length and the loop in printHostInfo work
            // without a null check.
            this.all = all != null ? all : new InetAddress[0];
            this.current = current;
        }
    }
}
