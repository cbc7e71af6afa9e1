/*
 * An empty subclass, so every behaviour comes from `PSecureActivity`.
 */
package com.jalrilio.door.lock;

public class SecureActivity extends PSecureActivity
{
}
