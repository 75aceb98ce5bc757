// Stand-in for the BLE watch's GATT side (for the BLESSED central, which speaks android.bluetooth):
// sits between a GATT connection and the app's callback, offers the watch's services, hands the
// app's writes to a StandInWatch and delivers its replies as notifications of the firmware
// characteristic. A test installs it on the connection Robolectric's Bluetooth shadows make.
package standin.watch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class GattWatch extends BluetoothGattCallback {
    static final UUID FIRMWARE_SERVICE = UUID.fromString("00001530-0000-3512-2118-0009af100700");
    static final UUID DEVICE_INFORMATION = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final StandInWatch watch;
    private final BluetoothGattCallback app;
    private final BluetoothGattService firmware = new BluetoothGattService(FIRMWARE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService info = new BluetoothGattService(DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);

    public GattWatch(StandInWatch watch, BluetoothGatt gatt, BluetoothGattCallback app) {
        this.watch = watch;
        this.app = app;
        BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(StandInWatch.FIRMWARE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        control.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        firmware.addCharacteristic(control);
        firmware.addCharacteristic(new BluetoothGattCharacteristic(StandInWatch.FIRMWARE_DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(StandInWatch.SERIAL,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        serial.setValue(watch.serial.getBytes(StandardCharsets.UTF_8));
        info.addCharacteristic(serial);
        watch.gattReplies = bytes -> app.onCharacteristicChanged(gatt, control, bytes);
    }

    public List<BluetoothGattService> services() {
        return Arrays.asList(firmware, info);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        app.onCharacteristicRead(gatt, characteristic, value, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        watch.onWrite(characteristic.getUuid(), characteristic.getValue());
        app.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(gatt, descriptor, status);
    }
}
