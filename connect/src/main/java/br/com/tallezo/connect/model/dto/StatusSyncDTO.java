/*
 * Result of a sync step; success is a primitive, so a builder that omits it reports false.
 */
package br.com.tallezo.connect.model.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StatusSyncDTO {
    private boolean success;
    private String message;
}
