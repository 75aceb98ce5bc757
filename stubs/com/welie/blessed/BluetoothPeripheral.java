// Replacement for BLESSED's peripheral (not served; the code named it d.r.a.c): a found device,
// and once connected its GATT link: reads, writes and notification switches run one at a time
// from a queue, and their results reach the peripheral callback on the central's handler.
package com.welie.blessed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation")
public class BluetoothPeripheral {
    static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final BluetoothDevice device;
    private final Queue<Runnable> commands = new ConcurrentLinkedQueue<>();
    private boolean busy;
    private volatile ConnectionState state = ConnectionState.DISCONNECTED;
    private Handler handler;
    private BluetoothCentralManagerCallback central;
    private BluetoothPeripheralCallback callback;
    private BluetoothGatt gatt;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                g.close();
                commands.clear();
                synchronized (BluetoothPeripheral.this) { busy = false; }
                state = ConnectionState.DISCONNECTED;
                // The central callback gets no HCI status here, unlike BLESSED's
                // onDisconnectedPeripheral, which receives one.
                handler.post(() -> central.onDisconnectedPeripheral(BluetoothPeripheral.this));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            state = ConnectionState.CONNECTED;
            handler.post(() -> {
                callback.onServicesDiscovered(BluetoothPeripheral.this);
                central.onConnectedPeripheral(BluetoothPeripheral.this);
            });
        }

        // Results reach the peripheral callback whatever the GATT status, and the status itself is
        // not passed on. BLESSED's peripheral callbacks also receive a GattStatus.
        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            completed(() -> callback.onCharacteristicUpdate(BluetoothPeripheral.this, value, c));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onCharacteristicRead(g, c, c.getValue(), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            completed(() -> callback.onCharacteristicWrite(BluetoothPeripheral.this, value, c));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            completed(() -> callback.onNotificationStateUpdate(BluetoothPeripheral.this, d.getCharacteristic()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            handler.post(() -> callback.onCharacteristicUpdate(BluetoothPeripheral.this, value, c));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            onCharacteristicChanged(g, c, c.getValue());
        }
    };

    public BluetoothPeripheral(BluetoothDevice device) {
        this.device = device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** The advertised name, "" when the device has none. */
    public String getName() {
        String name = device.getName();
        return name == null ? "" : name;
    }

    public ConnectionState getState() {
        return state;
    }

    void connect(Context context, Handler handler, BluetoothCentralManagerCallback central, BluetoothPeripheralCallback callback) {
        this.handler = handler;
        this.central = central;
        this.callback = callback;
        state = ConnectionState.CONNECTING;
        gatt = device.connectGatt(context, false, gattCallback);
    }

    void disconnect() {
        if (gatt == null) return;
        state = ConnectionState.DISCONNECTING;
        gatt.disconnect();
    }

    /** The characteristic of a discovered service, null when either is absent. */
    public BluetoothGattCharacteristic getCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(serviceUUID);
        return service == null ? null : service.getCharacteristic(characteristicUUID);
    }

    /** The discovered services, empty before a connection. */
    public List<BluetoothGattService> getServices() {
        return gatt == null ? Collections.emptyList() : gatt.getServices();
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return enqueue(() -> gatt.readCharacteristic(characteristic));
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, WriteType writeType) {
        byte[] copy = value.clone();
        return enqueue(() -> {
            characteristic.setWriteType(writeType.writeType);
            characteristic.setValue(copy);
            return gatt.writeCharacteristic(characteristic);
        });
    }

    /** Turns notifications (or indications, when the characteristic only indicates) on or off. */
    public boolean setNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR_UUID);
        if (descriptor == null) return false;
        boolean notify = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0;
        byte[] value = !enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                : notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        return enqueue(() -> {
            if (!gatt.setCharacteristicNotification(characteristic, enable)) return false;
            descriptor.setValue(value);
            return gatt.writeDescriptor(descriptor);
        });
    }

    private interface Command {
        boolean start();
    }

    /** False when not connected; a command the stack refuses is dropped and the next one runs. */
    private boolean enqueue(Command command) {
        if (state != ConnectionState.CONNECTED) return false;
        commands.add(() -> {
            if (!command.start()) completed(() -> { });
        });
        next();
        return true;
    }

    private synchronized void next() {
        if (busy || commands.isEmpty()) return;
        busy = true;
        handler.post(commands.poll());
    }

    private void completed(Runnable report) {
        handler.post(() -> {
            report.run();
            synchronized (this) { busy = false; }
            next();
        });
    }
}
