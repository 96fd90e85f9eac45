/* Stand-in for the map engine's licence library: the record of a right, which stays empty. */
package com.ellaza.license;

public class LicenseRightNew {
}
