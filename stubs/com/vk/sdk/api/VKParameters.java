// Stand-in for the VK SDK 1.x's VKParameters: an API request's parameters.
package com.vk.sdk.api;

import java.util.HashMap;

public class VKParameters extends HashMap<String, Object> {
}
