/*
 * Turns one BLE scan record into an iBeacon holder. setBeaconByData searches the raw bytes for a
 * two-byte marker, then reads the identifier, major, minor and power fields at fixed offsets from
 * that marker. setBeaconDevice lets an existing holder take fresh values from a newer scan of the
 * same device while it keeps its own address and attached iBeaconSpot.
 */
package com.quarilia.sanyatourism.beacon;

import android.bluetooth.BluetoothDevice;

/**
 * 从 BLE 广播数据中解析 iBeacon
 */
public class iBeaconClass {

	public static class iBeacon {
		private String name = "";
		private int major;
		private int minor;
		private String proximityUuid = "";
		private String bluetoothAddress = "";
		private int txPower;
		private int rssi;
		public long timeStamp;
		private iBeaconSpot ibeaconSpot = null;

		/**
		 * 广播数据不是 iBeacon 格式时 name 保持为空
		 */
		public void setBeaconByData(BluetoothDevice device, int rssi, byte[] scanData) {
			int startByte = 2;
			boolean found = false;
			// The marker is tried at offsets 2 through 5. The length test makes sure every byte
			// read below, up to startByte + 24, lies inside the array, and a null record finds
			// nothing.
			while (startByte <= 5 && scanData != null && scanData.length >= startByte + 25) {
				if ((scanData[startByte + 2] & 0xff) == 0x02 && (scanData[startByte + 3] & 0xff) == 0x15) {
					found = true;
					break;
				}
				startByte++;
			}
			if (!found) return;

			// Big-endian: the bytes 0x01 0x2C give 1 * 256 + 44 = 300.
			major = (scanData[startByte + 20] & 0xff) * 0x100 + (scanData[startByte + 21] & 0xff);
			minor = (scanData[startByte + 22] & 0xff) * 0x100 + (scanData[startByte + 23] & 0xff);
			// The byte is not masked, so it is read as signed: 0xC5 becomes -59.
			txPower = scanData[startByte + 24];
			StringBuilder sb = new StringBuilder();
			// The 16 bytes after the marker become 32 hex digits, with dashes before bytes 4, 6, 8
			// and 10, giving the 8-4-4-4-12 grouping.
			for (int i = 0; i < 16; i++) {
				if (i == 4 || i == 6 || i == 8 || i == 10) sb.append('-');
				sb.append(String.format("%02x", scanData[startByte + 4 + i] & 0xff));
			}
			proximityUuid = sb.toString();
			bluetoothAddress = device.getAddress();
			// A device with no advertised name falls back to its address, so name is non-empty
			// after any successful parse.
			name = device.getName() != null ? device.getName() : bluetoothAddress;
			this.rssi = rssi;
			timeStamp = System.currentTimeMillis();
		}

		//同一设备的新一次扫描结果
		public void setBeaconDevice(iBeacon beacon) {
			// bluetoothAddress and ibeaconSpot are not copied, so the target keeps its own address
			// and spot link.
			name = beacon.name;
			major = beacon.major;
			minor = beacon.minor;
			proximityUuid = beacon.proximityUuid;
			txPower = beacon.txPower;
			rssi = beacon.rssi;
			timeStamp = beacon.timeStamp;
		}

		public String getName() {
			return name;
		}

		public int getMajor() {
			return major;
		}

		public int getMinor() {
			return minor;
		}

		public String getProximityUuid() {
			return proximityUuid;
		}

		public String getBluetoothAddress() {
			return bluetoothAddress;
		}

		public int getRssi() {
			return rssi;
		}

		public iBeaconSpot getiBeaconSpot() {
			return ibeaconSpot;
		}

		public void setiBeaconSpot(iBeaconSpot ibeaconSpot) {
			this.ibeaconSpot = ibeaconSpot;
		}

		public String getPrintInfo() {
			return "name=" + name + " proximityUuid=" + proximityUuid + " major=" + major + " minor=" + minor
					+ " rssi=" + rssi + " txPower=" + txPower + " address=" + bluetoothAddress;
		}
	}
}
