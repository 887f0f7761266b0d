/*
 * Gives DemoPortraitActivity's behaviour a second activity class of its own.
 */
package com.elvobex.html5streamingdemo;

public class DemoLandscapeActivity extends DemoPortraitActivity {
}
