/*
 * Spring Data JPA queries for REPs that have no Firebase token, optionally narrowed to those whose
 * status and synced flags are true.
 */
package br.com.tallezo.connect.model.repository;

import br.com.tallezo.connect.model.entity.RepEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface RepRepository extends JpaRepository<RepEntity, Long> {

    /**
     * A missing token may be stored as null or as an empty string, so the query checks both;
     * RepService writes "" for a missing token.
     */
    @Query("from RepEntity where firebaseToken is null or firebaseToken = ''")
    List<RepEntity> findAllWithoutToken();

    @Query("from RepEntity where (firebaseToken is null or firebaseToken = '') and status = true")
    List<RepEntity> findAllWithoutTokenAndOnline();

    @Query("from RepEntity where (firebaseToken is null or firebaseToken = '') and status = true and synced = true")
    List<RepEntity> findAllWithoutTokenAndOnlineAndSynced();
}
