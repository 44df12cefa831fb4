// Stand-in for the Wi-Fi configuration SDK's found-module record
// (com.example.smartlinklib.ModuleInfo), which no package registry serves. Written from the app's
// callers (the four *WifiConnectActivity); they read only the module's IP address.
package com.example.smartlinklib;

public class ModuleInfo {
    private final String moduleIP;

    public ModuleInfo(String moduleIP) {
        this.moduleIP = moduleIP;
    }

    public String getModuleIP() {
        return moduleIP;
    }
}
