/*
 * An empty final class that declares no fields, constants or methods.
 */
package com.pushwoosh.registration;

public final class RegistrationConstants {
}
