/*
 * Marker interface that makes entities Serializable without adding methods.
 */
package br.com.tallezo.connect.base.model.entity;

import java.io.Serializable;

public interface BaseEntity extends Serializable {
}
