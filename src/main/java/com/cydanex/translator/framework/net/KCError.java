/*
 * Empty marker handed to listener error callbacks when a request fails; some failure paths pass
 * null instead.
 */
package com.cydanex.translator.framework.net;

public class KCError {
}
