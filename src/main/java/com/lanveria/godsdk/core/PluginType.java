/*
 * Argument type of SDKPluginProtocol.getPluginByType, one constant per kind of plug-in part.
 */
package com.lanveria.godsdk.core;

/**
 * The parts a plug-in hands out through getPluginByType.
 */
public enum PluginType {
	SDK, ACCOUNT, IAP, SHARE, INVITE
}
