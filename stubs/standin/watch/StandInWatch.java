// Stand-in for a BLE watch (RxAndroidBle's mock client is not served): an RxBleClient whose one
// device answers the firmware protocol the installers speak and keeps what it receives.
package standin.watch;

import android.bluetooth.BluetoothAdapter;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleScanResult;
import com.polidea.rxandroidble2.scan.BackgroundScanner;
import com.polidea.rxandroidble2.scan.IsConnectable;
import com.polidea.rxandroidble2.scan.ScanCallbackType;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanRecord;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.UnicastSubject;

public class StandInWatch extends RxBleClient {
    public static final UUID SERIAL = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE = UUID.fromString("00001531-0000-3512-2118-0009af100700");
    public static final UUID FIRMWARE_DATA = UUID.fromString("00001532-0000-3512-2118-0009af100700");

    private final String mac;
    final String serial;
    private final int chunkLength;
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /** Every command written to the firmware characteristic, in order. */
    public final List<byte[]> commands = Collections.synchronizedList(new ArrayList<>());
    private final RxBleConnection connection;
    private final RxBleDevice device;
    private volatile RxBleConnection.RxBleConnectionState state = RxBleConnection.RxBleConnectionState.DISCONNECTED;
    private volatile UnicastSubject<byte[]> notifications = UnicastSubject.create();
    private volatile byte[] fwInfo;
    private volatile boolean finished;
    /** Where replies go when the watch is reached over GATT (GattWatch) instead of RxAndroidBle. */
    volatile java.util.function.Consumer<byte[]> gattReplies;

    /** A watch at mac that reports serial and asks for blocks of chunkLength bytes. */
    public StandInWatch(String mac, String serial, int chunkLength) {
        this.mac = mac;
        this.serial = serial;
        this.chunkLength = chunkLength;
        connection = proxy(RxBleConnection.class, this::connectionCall);
        device = proxy(RxBleDevice.class, this::deviceCall);
    }

    public synchronized byte[] received() {
        return received.toByteArray();
    }

    /** The firmware info packet the app sent (command, 8, length, CRC32, chunk length, 0, 0xff). */
    public byte[] fwInfo() {
        return fwInfo;
    }

    /** True once the app has finalised the update. */
    public boolean finished() {
        return finished;
    }

    private interface Handler {
        Object call(String name, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch (method.getName()) {
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == args[0];
                case "toString": return type.getSimpleName() + " of the stand-in watch";
                default: return handler.call(method.getName(), args);
            }
        });
    }

    private Object deviceCall(String name, Object[] args) {
        switch (name) {
            case "establishConnection":
                return Observable.<RxBleConnection>never().startWith(connection)
                        .doOnSubscribe(d -> state = RxBleConnection.RxBleConnectionState.CONNECTED)
                        .doFinally(() -> state = RxBleConnection.RxBleConnectionState.DISCONNECTED);
            case "getConnectionState": return state;
            case "observeConnectionStateChanges": return Observable.just(state);
            case "getMacAddress": return mac;
            case "getName": return "Watch " + serial;
            case "getBluetoothDevice": return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            default: throw new UnsupportedOperationException(name);
        }
    }

    private Object connectionCall(String name, Object[] args) {
        switch (name) {
            case "readCharacteristic":
                return SERIAL.equals(args[0]) ? Single.just(serial.getBytes(StandardCharsets.UTF_8))
                        : Single.error(new IllegalArgumentException("no characteristic " + args[0]));
            case "writeCharacteristic":
                return Single.fromCallable(() -> onWrite((UUID) args[0], (byte[]) args[1]));
            case "setupNotification":
                notifications = UnicastSubject.create();
                return Observable.<Observable<byte[]>>never().startWith(notifications);
            case "getMtu": return 23;
            default: throw new UnsupportedOperationException(name);
        }
    }

    synchronized byte[] onWrite(UUID uuid, byte[] data) {
        if (FIRMWARE_DATA.equals(uuid)) {
            received.write(data, 0, data.length);
            int size = received.size();
            if (fwInfo != null && (size % chunkLength == 0 || size == le(fwInfo, 2, 4))) {
                reply((byte) 16, (byte) -44, (byte) 1, (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24));
            }
        } else if (FIRMWARE.equals(uuid)) {
            commands.add(data);
            switch (data[0]) {
                case -48: reply((byte) 16, (byte) -48, (byte) 1, (byte) 1, (byte) chunkLength, (byte) (chunkLength >> 8)); break;
                case -47: if (received.size() == 0) reply((byte) 16, (byte) -47, (byte) 1); break;
                case -46: fwInfo = data; reply((byte) 16, (byte) -46, (byte) 1); break;
                case -45: reply((byte) 16, (byte) -45, (byte) 1); break;
                case -43: reply((byte) 16, (byte) -43, (byte) 1); break;
                case -42: finished = true; reply((byte) 16, (byte) -42, (byte) 1); break;
                default: break;
            }
        }
        return data;
    }

    /** Replies reach the app on the watch's own thread, as notifications do. */
    private void reply(byte... bytes) {
        UnicastSubject<byte[]> to = notifications;
        java.util.function.Consumer<byte[]> gatt = gattReplies;
        radio.execute(() -> { if (gatt != null) gatt.accept(bytes); else to.onNext(bytes); });
    }

    /** A little-endian number of count bytes from offset. */
    public static int le(byte[] bytes, int offset, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) value |= (bytes[offset + i] & 255) << (8 * i);
        return value;
    }

    @Override public RxBleDevice getBleDevice(String macAddress) {
        return mac.equalsIgnoreCase(macAddress) ? device : null;
    }

    @Override public Set<RxBleDevice> getBondedDevices() {
        return Collections.singleton(device);
    }

    @Override public Set<RxBleDevice> getConnectedPeripherals() {
        return state == RxBleConnection.RxBleConnectionState.CONNECTED ? Collections.singleton(device) : Collections.emptySet();
    }

    @Override public Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs) {
        return Observable.just(new RxBleScanResult(device, -50, new byte[0]));
    }

    @Override public Observable<ScanResult> scanBleDevices(ScanSettings scanSettings, ScanFilter... scanFilters) {
        return Observable.just(new ScanResult(device, -50, 0, ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES,
                proxy(ScanRecord.class, (name, args) -> new byte[0]), IsConnectable.LEGACY_UNKNOWN));
    }

    @Override public BackgroundScanner getBackgroundScanner() {
        throw new UnsupportedOperationException("background scanner");
    }

    @Override public Observable<State> observeStateChanges() {
        return Observable.just(State.READY);
    }

    @Override public State getState() {
        return State.READY;
    }

    @Override public boolean isScanRuntimePermissionGranted() {
        return true;
    }

    @Override public boolean isConnectRuntimePermissionGranted() {
        return true;
    }

    @Override public String[] getRecommendedScanRuntimePermissions() {
        return new String[0];
    }

    @Override public String[] getRecommendedConnectRuntimePermissions() {
        return new String[0];
    }
}
