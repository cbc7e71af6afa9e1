/*
 * An empty subclass, so every behaviour comes from `PGridActivity`.
 */
package com.jalrilio.door.lock;

public class GridActivity extends PGridActivity {
}
