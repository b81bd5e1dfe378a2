/*
 * Resolves supervision configurations for domain ids over JDBC. getAll feeds ids in pages of 100
 * to getAllPagedSupervises, which either gives every id a copy of the injected default
 * configuration or maps ids to region groups. The region rows are loaded once into a static cache.
 * Domain-to-region rows are fetched only for ids no group holds yet, and those ids are added to
 * every group with a matching region. The cache and the toUseDefaultSupervises flag are static, so
 * all instances share them, and the groups keep accumulating domain ids across calls.
 */
package com.synefen.backend.domain.repositories.impls;

import com.synefen.backend.core.exceptions.SaasBadException;
import com.synefen.backend.core.utils.ExceptionUtils;
import com.synefen.backend.domain.models.DomainSuperviseDTO;
import com.synefen.backend.domain.models.SuperviseDTO;
import com.synefen.backend.domain.repositories.DomainSuperviseRepository;
import com.synefen.backend.domain.repositories.dtos.RegionDomainDTO;
import com.synefen.backend.domain.repositories.dtos.RegionSystemDomainGroupDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DomainSuperviseRepositoryImpl implements DomainSuperviseRepository {
    private final Logger logger = LoggerFactory.getLogger(DomainSuperviseRepositoryImpl.class);
    private final String QUERY_SQL_STATEMENT = "select '[[domainId]]' AS DOMAINID, " +
            "rs.item_regionId,rs.item_systemAdmin,rs.item_systemURL,rs.item_systemURLNw,rs.item_callbackUrl,rs.item_targetServiceUrl from " +
            " [[DS_ORGANIZATIONAUTH]].tlk_RegionSystem rs  inner JOIN " +
            " [[DS_ORGANIZATIONAUTH]].tlk_DepartmentLevel dl on rs.ITEM_REGIONId=dl.ITEM_REGIONId and  dl.id in " +
            "(select item_registerPoliceAddressID from tlk_SetSupervise WHERE domainid='[[domainId]]') " +
            "GROUP BY DOMAINID, ITEM_REGIONId,item_systemAdmin,item_systemURL";
    private final DataSource dataSource;
    private final String organizationDbName;
    private final SuperviseDTO defaultSupervise;

    /**
     * organizationDbName replaces the [[DS_ORGANIZATIONAUTH]] schema prefix in the SQL.
     * defaultSupervise may be null, and it is only used when isValid() holds or the fallback flag
     * is set.
     */
    public DomainSuperviseRepositoryImpl(
            @Qualifier("baoanDataSource") DataSource dataSource,
            @Value("${db.organization.name}") String organizationDbName,
            SuperviseDTO defaultSupervise) {
        this.dataSource = dataSource;
        this.organizationDbName = organizationDbName;
        this.defaultSupervise = defaultSupervise;
    }

    @Override
    public Collection<DomainSuperviseDTO> getAll(Collection<String> domainIds) {
        List<DomainSuperviseDTO> result = new ArrayList<>();
        try {

            int pageIndex = 0;
            int pageSize = 100;

            Collection<String> pagedDomainIds = null;

            // The loop stops only after a page comes back empty. For example, 250 ids give pages
            // of 100, 100 and 50, then an empty fourth page. An empty input makes one empty pass.
            do {
                pagedDomainIds = domainIds.stream()
                        .skip(pageIndex * pageSize)
                        .limit(pageSize)
                        .collect(Collectors.toList());

                // Drops entries whose identity value matches, ignoring case, one collected in an
                // earlier page. Entries within the same page are not compared with each other.
                Collection<DomainSuperviseDTO> newDomainSupervises = getAllPagedSupervises(pagedDomainIds)
                        .stream()
                        .filter(ii -> !result.stream().anyMatch(ix -> ix.getIdentityValue().equalsIgnoreCase(ii.getIdentityValue())))
                        .collect(Collectors.toList());

                result.addAll(newDomainSupervises);
                pageIndex++;
            } while (pagedDomainIds != null && pagedDomainIds.size() > 0);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SaasBadException("监管机构获取失败!", ex);
        }

        return result;
    }

    @Override
    public Collection<DomainSuperviseDTO> getDomainSuperviseDTOForBaseData() {
        // Returns one entry with a null domain id for a valid default. Otherwise it returns one
        // entry per cached region row.
        if (this.defaultSupervise != null && this.defaultSupervise.isValid()) {
            return Collections.singleton(DomainSuperviseDTO.create(null, this.defaultSupervise));
        }

        return this.getRegionSystemDomainGroups()
                .stream()
                .map(ii -> DomainSuperviseDTO.create(null, ii.getSuperviseDTO()))
                .collect(Collectors.toList());
    }

    private static boolean toUseDefaultSupervises = false;

    private Collection<DomainSuperviseDTO> getAllPagedSupervises(Collection<String> domainIds) {
        if (domainIds == null || domainIds.isEmpty()) return new ArrayList<>();

        // Removes exact-case duplicates only.
        domainIds = domainIds.stream().distinct().collect(Collectors.toList());

        if (toUseDefaultSupervises || (this.defaultSupervise != null && this.defaultSupervise.isValid())) {
            return getDefaultDomainSupervises(domainIds);
        } else {
            try {
                Collection<RegionSystemDomainGroupDTO> regionSystemDomainGroupDTOS = getRegionSystemDomainGroups();

                // Ids already held by a cached group skip the database, so repeat lookups are
                // answered from the cache.
                Collection<String> notExistsDomainIds = domainIds.stream()
                        .filter(ii -> !regionSystemDomainGroupDTOS.stream().anyMatch(ix -> ix.isExists(ii)))
                        .collect(Collectors.toList());

                Collection<RegionDomainDTO> regionDomainDTOS = getRegionDomains(notExistsDomainIds);

                // A domain is added to every group whose region matches. If a region has two
                // system rows, the same domain yields two results.
                for (RegionDomainDTO regionDomain : regionDomainDTOS) {
                    regionSystemDomainGroupDTOS
                            .stream()
                            .filter(ii -> ii.isRegionMatch(regionDomain.getRegionId()))
                            .forEach(regionSystemDomainGroupDTO -> regionSystemDomainGroupDTO.addDomainId(regionDomain.getDomainId()));
                }

                // Ids with no matching group produce nothing, so the result can be shorter than
                // the input.
                return domainIds
                        .stream()
                        .flatMap(ii -> regionSystemDomainGroupDTOS.stream().filter(ix -> ix.isExists(ii)).map(ix -> DomainSuperviseDTO.create(ii, ix.getSuperviseDTO())))
                        .collect(Collectors.toList());
            } catch (Exception ex) {
                // Only a SaasBadException whose text contains the lowercase table name switches
                // permanently to defaults. The contains check is case-sensitive, and any other
                // exception is rethrown.
                if (ex.getClass().getName().equalsIgnoreCase(SaasBadException.class.getName())) {
                    if (ex.toString().contains("tlk_regionsystem")) {
                        toUseDefaultSupervises = true;
                        return getDefaultDomainSupervises(domainIds);
                    }
                }

                throw ex;
            }
        }
    }

    /**
     * Each domain gets its own copy, so changing one result leaves the shared default and the
     * other results untouched.
     */
    private Collection<DomainSuperviseDTO> getDefaultDomainSupervises(Collection<String> domainIds) {
        return domainIds
                .stream()
                .map(ii -> DomainSuperviseDTO.create(ii, defaultSupervise.clone()))
                .collect(Collectors.toList());
    }

    /**
     * Filled on the first call that finds it empty. If the query returns no rows, it stays empty
     * and the query runs again on each call.
     */
    private static Collection<RegionSystemDomainGroupDTO> cache_regionSystemDomainGroupDTO = new ArrayList<>();

    /**
     * The load and the size check run under this instance's lock.
     */
    private synchronized Collection<RegionSystemDomainGroupDTO> getRegionSystemDomainGroups() {
        String sql = "select rs.item_regionId,rs.item_systemAdmin,rs.item_systemURL,rs.item_systemURLNw,rs.item_callbackUrl,rs.item_targetServiceUrl from" +
                " [[DS_ORGANIZATIONAUTH]].tlk_RegionSystem rs  ".replace("[[DS_ORGANIZATIONAUTH]]", organizationDbName);
        if (cache_regionSystemDomainGroupDTO.size() == 0) {
            try (Connection connection = dataSource.getConnection();
                 PreparedStatement statement = connection.prepareStatement(sql)) {
                ResultSet resultSet = statement.executeQuery();
                while (resultSet.next()) {
                    String regionId = resultSet.getString(1);
                    String systemAdmin = resultSet.getString(2);
                    String systemURL = resultSet.getString(3);
                    String systemURLNw = resultSet.getString(4);
                    String callbackUrl = resultSet.getString(5);
                    String targetServiceUrl = resultSet.getString(6);

                    SuperviseDTO superviseDTO = new SuperviseDTO();
                    superviseDTO.setRegionId(regionId);
                    superviseDTO.setSystemAdmin(systemAdmin);
                    // item_systemURL becomes srcApp and item_systemURLNw becomes targetApp, the
                    // field isValid checks.
                    superviseDTO.setSrcApp(systemURL);
                    superviseDTO.setTargetApp(systemURLNw);
                    superviseDTO.setCallbackUrl(callbackUrl);
                    superviseDTO.setTargetServiceUrl(targetServiceUrl);
                    RegionSystemDomainGroupDTO regionSystemDomainGroupDTO = RegionSystemDomainGroupDTO.create(superviseDTO);

                    cache_regionSystemDomainGroupDTO.add(regionSystemDomainGroupDTO);
                }
            } catch (Exception ex) {
                throw new SaasBadException(String.format("获取监管配置信息:%s", ExceptionUtils.getStackMessage(ex)));
            }
        }

        return cache_regionSystemDomainGroupDTO;
    }


    private Collection<RegionDomainDTO> getRegionDomains(Collection<String> domainIds) {
        // Skips the database when every id was already grouped.
        if (domainIds.size() == 0) return Collections.emptyList();

        // one bind parameter per domain id
        String placeholders = domainIds
                .stream()
                .map(ii -> "?")
                .collect(Collectors.joining(","));

        // Three ids give "in (?,?,?)", and a page caps this at 100 markers. tlk_SetSupervise has
        // no schema prefix, so it resolves in the connection's default schema.
        String sql = ("select tk.domainid,dl.ITEM_REGIONId " +
                        "from [[DS_ORGANIZATIONAUTH]].tlk_DepartmentLevel dl " +
                        "join tlk_SetSupervise tk on dl.id=tk.item_registerPoliceAddressID " +
                        "where tk.domainid in ([[DOMAINIDS]]) ")
                .replace("[[DS_ORGANIZATIONAUTH]]", organizationDbName).replace("[[DOMAINIDS]]", placeholders);

        Collection<RegionDomainDTO> regionDomainDTOS = new ArrayList<>();

        try {
            try {
                try (Connection connection = dataSource.getConnection()) {
                    try (PreparedStatement statement = connection.prepareStatement(sql)) {
                        int parameterIndex = 1;
                        for (String value : domainIds) {
                            // Binds the ids in iteration order, starting at index 1 to match the
                            // placeholders.
                            statement.setString(parameterIndex++, value);
                        }
                        ResultSet resultSet = statement.executeQuery();
                        while (resultSet.next()) {
                            String domainId = resultSet.getString(1);
                            String regionId = resultSet.getString(2);
                            // A domain linked to several department rows appears once per row.
                            regionDomainDTOS.add(RegionDomainDTO.create(domainId, regionId));
                        }
                    }
                }
            } catch (Exception ex) {
                // Opens a second connection only to log the JDBC URL, user and SQL. If that also
                // fails, its exception replaces the original.
                try (Connection connection = this.dataSource.getConnection()) {
                    logger.error(String.format("获取归属地信息失败:jdbc=%s;username=%s;sql=%s!", connection.getMetaData().getURL(), connection.getMetaData().getUserName(), sql));
                }
                ex.printStackTrace();
                throw ex;
            }

            return regionDomainDTOS;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SaasBadException("监管机构获取失败!", ex);
        }
    }
}
