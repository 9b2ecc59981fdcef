/*
 * Lists the device models, each with a numeric code and flags for whether apps may be installed
 * and whether cards are supported.
 */
package by.raldatro.corelib.cashbox.device

enum class DeviceModel
constructor(val code : Int, val allowInstallApps : Boolean, val hasCardSupport : Boolean) {
	// Codes are not unique: eight models share 0x0A, so a code cannot be mapped back to one model.
	// No entry has both flags true.
	EMULATOR(0x0A, false, false),
	MOBILE(0x0A, true, false),
	AZUR_2in1(0x0A, true, false),
	ALPS(0x0A, true, false),
	SUNMI_2in1(0x0A, true, false),
	IMACHINE(0x0A, true, false),
	Z91(0x0A, true, false),
	T2MINI(0x0A, true, false),
	AZUR_3in1(0x28, false, true),
	NEXGO(0x3C, false, true),
	SMART_POS(0x46, false, true),
	PAX(0x50, false, true),
	SUNMI_3in1(0x5A, false, true),
	STANDALONE(0x6E, true, false)
}
