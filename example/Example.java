/*
 * Acts as both app and device for a demo: prints two outgoing command frames, then feeds
 * OrangeDevUtils reply frames built with the same framing and counts callbacks on the latch. main
 * waits up to five seconds for all seven, then stops and uninitialises the utils before failing,
 * so cleanup runs even when replies are missing.
 */
import com.dorvono.OrangeDevUtils;
import com.dorvono.XpillowInterface;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Plays the app's part: builds commands, feeds the device's replies and prints each callback. */
public class Example {

    /**
     * Writes each byte as two upper-case hex digits and a space, then trims the last space, so
     * {0xAA, 0x10} gives "AA 10".
     */
    static String Hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02X ", b));
        return hex.toString().trim();
    }

    public static void main(String[] args) throws InterruptedException {
        OrangeDevUtils utils = new OrangeDevUtils();
        // Password result, power, version, sync of two packs and its end.
        CountDownLatch replies = new CountDownLatch(7);
        utils.initUtils();
        utils.StartUtils((CMD, byteRevice, StrRevice, StriMSG) -> {
            // toHexString gives lower-case digits without padding, so CMD 0x0C prints as 0xc; a
            // null payload prints as 0 bytes.
            System.out.println("callback CMD 0x" + Integer.toHexString(CMD) + ", value '" + StrRevice + "', "
                    + StriMSG + ", payload " + (byteRevice == null ? 0 : byteRevice.length) + " bytes");
            replies.countDown();
        });

        System.out.println("password check: " + Hex(utils.GetBleCMD((byte) 0x10, "123456")));
        System.out.println("time check: " + Hex(utils.GetBleCMD((byte) 0x40, String.valueOf(System.currentTimeMillis() / 1000))));

        // The device answers in the same frame.
        utils.AddBleData(utils.GetBleCMD((byte) 0x10, ""));
        byte[] power = utils.GetBleCMD((byte) 0x22, "87");
        // Sends the power frame in two pieces, head, CMD and LEN first, so the reply comes only
        // once the rest arrives.
        utils.AddBleData(Arrays.copyOfRange(power, 0, 3));
        utils.AddBleData(Arrays.copyOfRange(power, 3, power.length));
        utils.AddBleData(utils.GetBleCMD((byte) 0x23, "V1.2"));
        // Announces two packs, so the two 0x20 frames after it complete the sync before 0x24 ends
        // it.
        utils.AddBleData(utils.GetBleCMD((byte) 0x21, "2"));
        utils.AddBleData(utils.GetBleCMD((byte) 0x20, "night-1"));
        utils.AddBleData(utils.GetBleCMD((byte) 0x20, "night-2"));
        utils.AddBleData(utils.GetBleCMD((byte) 0x24, ""));

        XpillowInterface xpillow = new XpillowInterface();
        System.out.println("Test: " + xpillow.Test());
        System.out.println("GetDrawData: " + Arrays.toString(xpillow.GetDrawData(0.5, new double[] {10, 20, 30}, 3)));

        boolean done = replies.await(5, TimeUnit.SECONDS);
        utils.StopUtils();
        utils.UninitUtils();
        if (!done) throw new IllegalStateException("not every callback came");
    }
}
