/*
 * Declares EntityManager as an empty public class with no members.
 */
package com.jaltelio.form.entity;

public class EntityManager {
}
