/*
 * Spring Data JPA repository giving AlertService basic CRUD over AlertEntity rows keyed by Long.
 */
package br.com.tallezo.connect.model.repository;

import br.com.tallezo.connect.model.entity.AlertEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AlertRepository extends JpaRepository<AlertEntity, Long> {
}
