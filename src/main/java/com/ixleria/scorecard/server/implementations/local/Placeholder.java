/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.ixleria.scorecard.server.implementations.local;

public class Placeholder {}
