package com.miralio.models.events;

// Asks LayoutHelper to take a screenshot
public class ScreenshotEvent {
}
