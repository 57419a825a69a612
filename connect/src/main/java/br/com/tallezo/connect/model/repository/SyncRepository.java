/*
 * Spring Data JPA repository giving basic CRUD over SyncEntity rows keyed by Long.
 */
package br.com.tallezo.connect.model.repository;

import br.com.tallezo.connect.model.entity.SyncEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SyncRepository extends JpaRepository<SyncEntity, Long> {
}
