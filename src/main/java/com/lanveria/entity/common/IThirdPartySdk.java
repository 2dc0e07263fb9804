/*
 * Declares three Lua-facing calls, each taking a key and a fun string and returning an int.
 */
package com.lanveria.entity.common;

/**
 * A sign-in bridge's entry points for Lua; each answers 0 and its result reaches Lua later.
 */
public interface IThirdPartySdk {

	int pay(String key, String fun);

	int freunde(String key, String fun);

	int Share(String key, String fun);
}
