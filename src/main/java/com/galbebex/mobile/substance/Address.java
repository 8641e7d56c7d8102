/*
 * Serializable value passed between screens; the constructor sets all three fields once and they
 * are only read afterwards.
 */
package com.galbebex.mobile.substance;

import java.io.Serializable;

/**
 * 授课地址：编号、名称和详细地址，约课时在界面间传递
 */
public class Address implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String addressId;
	private String addressName;
	private String address;

	public Address(String addressId, String addressName, String address) {
		this.addressId = addressId;
		this.addressName = addressName;
		this.address = address;
	}

	public String getAddressId() {
		return addressId;
	}

	public String getAddressName() {
		return addressName;
	}

	public String getAddress() {
		return address;
	}
}
