// Stand-in for the Baidu location SDK (no registry serves it): a device; the fix is Android's own.
package com.baidu.location;

public class Address {
    public String city;
}
