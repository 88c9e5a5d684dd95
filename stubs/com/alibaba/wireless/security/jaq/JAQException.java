// Plain stand-in for Alibaba JAQ security (com.alibaba.wireless.security.jaq), written for this project; not the SDK.
package com.alibaba.wireless.security.jaq;

public class JAQException extends Exception {
}
