/*
 * Reads one page of changed rows from a form's source table over JDBC and turns it into a
 * DataSetDto for syncing. export first resolves a pooled Hikari DataSource from the form's default
 * data source config. getDataSet then builds a paged query limited by LASTMODIFIED, reads each
 * row's columns and tracks the newest LASTMODIFIED it sees. It records that high-water mark on the
 * sync entity and attaches the ids of deletions logged as events in the same window. Connection
 * pools and per-table column lists are cached in static concurrent maps, so every instance shares
 * them for the life of the class.
 */
package com.synefen.backend.domain.syncs.components;

import com.synefen.backend.core.utils.ExceptionUtils;
import com.synefen.backend.domain.system.configs.DispatchSiteResourceProperties;
import com.synefen.event.entities.EventSourceEntity;
import com.synefen.event.enums.EventAction;
import com.synefen.event.repositories.EventSourceRepository;
import com.synefen.runtime.domain.metas.entities.DataSourceMetaEntity;
import com.synefen.runtime.domain.metas.entities.FormMetaEntity;
import com.synefen.runtime.domain.metas.entities.FormSyncMetaEntity;
import com.synefen.runtime.domain.snapshoots.JdbcConnectionSnapshot;
import com.synefen.runtime.domain.syncs.dtos.DataSetDto;
import com.synefen.saas.core.components.JsonProvider;
import com.synefen.backend.core.exceptions.SaasBadException;
import com.synefen.saas.core.exceptions.SaasNofoundException;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class FormDataExporterImpl implements IFormDataExporter {


    private static final Logger logger = LoggerFactory.getLogger(FormDataExporterImpl.class);

    //每批20个
    public static final int PAGE_SIZE = 20;
    //特例：部门视图每页200个
    public static final String SYNC_DEPARTMENT_VIEW = "sync_department_view";


    /**
     * Pools are keyed by the URL, username and password from the data source config. Entries are
     * only added, in buildDataSource, and are never removed here, so each distinct key keeps its
     * pool.
     */
    private static Map<String, DataSource> dataSourceMap = new ConcurrentHashMap<>();

    private final JsonProvider jsonProvider;
    private final EventSourceRepository eventSourceRepository;

    /**
     * Supplies the prefix stored in every exported FieldValue.
     */
    private final DispatchSiteResourceProperties dispatchSiteResourceProperties;


    public FormDataExporterImpl(JsonProvider jsonProvider,
                                EventSourceRepository eventSourceRepository, DispatchSiteResourceProperties dispatchSiteResourceProperties) {
        this.jsonProvider = jsonProvider;
        this.eventSourceRepository = eventSourceRepository;
        this.dispatchSiteResourceProperties = dispatchSiteResourceProperties;
    }

    /**
     * Resolves or reuses the pool for the form's data source, then reads page pageIndex of the
     * rows modified at or after startDateTime. A SQLException from that read is rethrown as
     * SaasBadException with its stack message.
     */
    @Override
    public DataSetDto export(FormSyncMetaEntity formSyncMetaEntity, Timestamp startDateTime, int pageIndex) {

        DataSource dataSource = this.buildDataSource(formSyncMetaEntity.getFormMeta());

        try {
            return this.getDataSet(formSyncMetaEntity, dataSource, startDateTime, pageIndex);
        } catch (SQLException ex) {
            throw new SaasBadException(String.format("FormData 导出异常:%s", ExceptionUtils.getStackMessage(ex)), ex);
        }
    }

    private String buildSql(FormSyncMetaEntity formSyncMetaEntity, String connectionJdbcUrl, Timestamp startDateTime, int pageIndex) {

        // Department view pages hold 200 rows and other tables hold PAGE_SIZE (20) rows. The row
        // offset is pageIndex times that size.
        int pageSize = 0;
        if (SYNC_DEPARTMENT_VIEW.equalsIgnoreCase(formSyncMetaEntity.getFormMeta().getTableName())) {
            pageSize = 200;
        } else {
            pageSize = PAGE_SIZE;
        }

        // The default form is OFFSET/LIMIT. For example, pageIndex 3 with 20 rows gives " offset
        // 60 limit 20". A URL containing "mysql:" switches to the MySQL form " limit 60,20".
        String pagedSql = String.format(" offset %s limit %s", pageIndex * pageSize, pageSize);
        if (connectionJdbcUrl.contains("mysql:")) { //mysql
            pagedSql = String.format(" limit %s,%s", pageIndex * pageSize, pageSize);
        }
        String condition = "";
        // The filter is pasted directly after the LASTMODIFIED condition with no connective. A
        // stored filter therefore has to begin with its own operator, such as AND, to give valid
        // SQL.
        if (StringUtils.hasLength(formSyncMetaEntity.getFilter())) {
            condition = formSyncMetaEntity.getFilter();
        }
        String sql = null;
        //特例:处理组织结构 按照 LEVEL 排序
        if (SYNC_DEPARTMENT_VIEW.equalsIgnoreCase(formSyncMetaEntity.getFormMeta().getTableName())) {
            // Department rows are paged in ascending LEVEL order, and every other table in
            // ascending LASTMODIFIED order. In both cases the lower time bound is inlined inside
            // quotes as the Timestamp's string form.
            sql = String.format("SELECT * FROM (select * from %s where LASTMODIFIED>='%s' %s) AS A ORDER BY LEVEL ASC %s ", formSyncMetaEntity.getFormMeta().getTableName(), startDateTime, condition, pagedSql);
        } else {//默认按照最后修改时间排序
            sql = String.format("SELECT * FROM (select * from %s where LASTMODIFIED>='%s' %s) AS A ORDER BY LASTMODIFIED ASC %s ", formSyncMetaEntity.getFormMeta().getTableName(), startDateTime, condition, pagedSql);
        }

        return sql;
    }

    /**
     * Synchronized so that concurrent exports through this component cannot both miss the cache
     * and build two pools for one key. Returns either the cached pool or a newly built one.
     */
    private synchronized DataSource buildDataSource(FormMetaEntity formMetaEntity) {
        DataSourceMetaEntity dataSourceMetaEntity = formMetaEntity.getDefaultDataSource();
        // A form without a default data source cannot be read, so this fails at once with
        // SaasNofoundException.
        if (dataSourceMetaEntity == null) {
            throw new SaasNofoundException(String.format("同步表%s找不到数据源，考虑外键关联meta_datasources是否有问题", formMetaEntity.getTableName()));
        }

        JdbcConnectionSnapshot snapshot = jsonProvider.getData(dataSourceMetaEntity.getConfig(), JdbcConnectionSnapshot.class);
        // The key is built from the parsed config before any driver rewrite, so configs that
        // differ only in driver class share one pool.
        String dataSourceKey = String.format("url:%s-username:%s-ps:%s",
                snapshot.getUrl(), snapshot.getUsername(), snapshot.getPassword());

        DataSource dataSource = dataSourceMap.get(dataSourceKey);
        if (dataSource == null) {
            String jdbcUrl = snapshot.getUrl();
            // Only the legacy MySQL driver class name is rewritten. Other driver classes, and the
            // URL, user and password, pass to Hikari as configured.
            if ("com.mysql.jdbc.Driver".equals(snapshot.getDriverClass())) { //修订数据库驱动
                snapshot.setDriverClass("com.mysql.cj.jdbc.Driver");
            }
            HikariDataSource hikariDataSource = new HikariDataSource();
            hikariDataSource.setJdbcUrl(jdbcUrl);
            hikariDataSource.setUsername(snapshot.getUsername());
            hikariDataSource.setPassword(snapshot.getPassword());
            hikariDataSource.setDriverClassName(snapshot.getDriverClass());
            dataSource = hikariDataSource;

            dataSourceMap.put(dataSourceKey, dataSource);
        }

        return dataSource;
    }

    /**
     * Runs the paged query on one borrowed connection and builds the DataSetDto from it. The URL
     * taken from driver metadata, not the configured URL, selects the paging dialect and keys the
     * column cache. Any failure, including the wrapped SaasBadException, ends in the outer catch
     * and leaves as a RuntimeException that names the SQL.
     */
    private DataSetDto getDataSet(FormSyncMetaEntity formSyncMetaEntity, DataSource dataSource, Timestamp startDateTime, int pageIndex) throws SQLException {
        DataSetDto dataSet = null;

        String sql = null;
        try {
            try (
                    Connection connection = dataSource.getConnection();
            ) {
                sql = this.buildSql(formSyncMetaEntity, connection.getMetaData().getURL(), startDateTime, pageIndex);
                try (
                        PreparedStatement preparedStatement = connection.prepareStatement(sql);) {
                    ResultSet resultSet = preparedStatement.executeQuery();

                    ResultSetMetaData metaData = resultSet.getMetaData();

                    //优化字段缓存
                    Collection<DataSetDto.Column> columns = getTableMetaColumns(connection.getMetaData().getURL(), formSyncMetaEntity.getFormMeta().getTableName(), metaData);

                    int totalCount = 0;
                    Collection<DataSetDto.Row> rows = new ArrayList<>();
                    // High-water mark for this page. It starts at startDateTime and only moves
                    // forward to the latest LASTMODIFIED read, so an empty page leaves it at
                    // startDateTime.
                    Timestamp endFetchedModifiedTime = startDateTime;
                    //循环读取行记录
                    while (resultSet.next()) {
                        try {
                            Collection<DataSetDto.FieldValue> fieldValues = new ArrayList<>();
                            // The row id is the first non-null value among the columns flagged as
                            // id, taken in column order. If there is none, the id stays null.
                            Optional<Object> idColumnOptional = columns
                                    .stream()
                                    .filter(ii -> ii.isId())
                                    .map(ii -> getColumnValue(resultSet, ii.getName()))
                                    .filter(ii -> ii != null)
                                    .findFirst();
                            Object id = null;
                            if (idColumnOptional.isPresent()) {
                                id = idColumnOptional.get();
                            }

                            // The domain id follows the same first-non-null rule over domain-id
                            // columns and is then turned into text, so a numeric 7 becomes "7".
                            Optional<Object> domainIdColumnOptional = columns
                                    .stream()
                                    .filter(ii -> ii.isDomainId())
                                    .map(ii -> getColumnValue(resultSet, ii.getName()))
                                    .filter(ii -> ii != null)
                                    .findFirst();

                            String domainId = null;
                            if (domainIdColumnOptional.isPresent()) {
                                domainId = String.valueOf(domainIdColumnOptional.get());
                            }
                            //增加取字段属性异常 容错
                            for (DataSetDto.Column col : columns) {
                                // A failure while reading one column is logged, and that column is
                                // left out of fieldValues. The rest of the row is still kept.
                                try {
                                    Object columnValue = getColumnValue(resultSet, col.getName());
                                    if ("LASTMODIFIED".equalsIgnoreCase(col.getName()) && columnValue != null) { //记录
                                        try {
                                            // A LocalDateTime value is read in the JVM's default
                                            // zone. If that cast fails, the catch treats the value
                                            // as a java.util.Date, which covers
                                            // java.sql.Timestamp, and applies the same
                                            // forward-only comparison.
                                            LocalDateTime localDateTime = (LocalDateTime) columnValue;
                                            ZonedDateTime zonedDateTime = localDateTime.atZone(ZoneId.systemDefault());
                                            if (endFetchedModifiedTime.before(Timestamp.from(zonedDateTime.toInstant()))) {
                                                endFetchedModifiedTime = Timestamp.from(zonedDateTime.toInstant());
                                            }
                                        } catch (Exception ex) {
                                            logger.error(String.format("LASTMODIFIED.该值为:%s;明细:%s", columnValue, ex), ex);
                                            Date lastModifiedTime = (Date) columnValue;
                                            if (endFetchedModifiedTime.before(lastModifiedTime)) {
                                                endFetchedModifiedTime = Timestamp.from(lastModifiedTime.toInstant());
                                            }
                                        }
                                    }
                                    // Each field carries the site prefix, the domain id, the id as
                                    // text and the raw column value. When no id was found,
                                    // String.valueOf yields the text "null".
                                    fieldValues.add(DataSetDto.FieldValue.create(dispatchSiteResourceProperties.getPrefix(),
                                            domainId,
                                            String.valueOf(id),
                                            col.getName(), columnValue));
                                } catch (Exception ex) {
                                    logger.error(String.format("[%s]获取字段信息失败(%s)", sql, col.getName()), ex);
                                    ex.printStackTrace();
                                }
                            }

                            // A row is counted only after all of its columns are processed. Any
                            // exception outside the per-column handlers drops the row and leaves
                            // only a printed stack trace.
                            totalCount++;
                            DataSetDto.Row newRow = DataSetDto.Row.create(id, fieldValues);
                            newRow.setDomainId(domainId);
                            rows.add(newRow);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }


                    // The data set is named after the driver-reported table of result column 1,
                    // not the configured table name.
                    dataSet = DataSetDto.create(
                            metaData.getTableName(1),
                            totalCount,
                            columns,
                            rows);
                    //标记一下同步状态
                    dataSet.markInfo(sql, startDateTime, endFetchedModifiedTime);//这里一次性更新

                    // Records on the sync entity the new high-water mark, this page's row count,
                    // and a note giving the window and page index.
                    formSyncMetaEntity.markSyncQueue(
                            endFetchedModifiedTime,
                            rows.size(),
                            String.format("同步周期: >=%s ~ < %s pageIndex=%s;", startDateTime, endFetchedModifiedTime, pageIndex));

                    //处理一下删除数据
                    dataSet.setDeletedIds(getDeletedIds(formSyncMetaEntity, startDateTime, endFetchedModifiedTime));

                } catch (Exception ex) {
                    // Errors inside the statement scope are logged with the SQL, the start time
                    // and the page index, then rethrown as SaasBadException.
                    String msg = String.format("获取数据异常:SQL=%s;Parameters1=%s;pageIndex=%s", sql, startDateTime, pageIndex);
                    logger.error(msg + ":" + ExceptionUtils.getStackMessage(ex));
                    throw new SaasBadException(msg, ex);
                } finally {
                    //tlk 特殊： 如果无数据： tlk20230704这样的表
                    String tableName = formSyncMetaEntity.getFormMeta().getTableName();
                    // For a table whose name starts with "tlk", a page with no rows triggers
                    // stamping every NULL LASTMODIFIED with the current time, so those rows can
                    // match a later LASTMODIFIED>= query. This runs in finally, on the still-open
                    // connection, and is skipped when dataSet was never built.
                    if (StringUtils.startsWithIgnoreCase(tableName, "tlk") && (dataSet != null && dataSet.getTotalCount() == 0)) {
                        String batchUpdateStatement = String.format("UPDATE %s set LASTMODIFIED=CURRENT_TIMESTAMP where LASTMODIFIED is null", tableName);
                        try (PreparedStatement batchInitialUpdateStatement = connection.prepareStatement(batchUpdateStatement);) {
                            batchInitialUpdateStatement.execute();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(String.format("获取表单数据异常:%s", sql), ex);

            throw new RuntimeException(String.format("获取表单数据异常:%s", sql), ex);
        }

        return dataSet;
    }


    /**
     * Reads a column by name and returns null instead of throwing. On failure it also tries to log
     * the column's string form, and a failure in that logging is only printed.
     */
    private Object getColumnValue(ResultSet resultSet, String columnName) {
        Object columnValue = null;
        try {
            columnValue = resultSet.getObject(columnName);
        } catch (Exception ex) {
            try {
                logger.error(String.format("字段(%s)取数异常:%s; 忽略-明细:%s", columnName, resultSet.getString(columnName), ExceptionUtils.getStackMessage(ex)));
            } catch (Exception exx) {
                exx.printStackTrace();
            }
            columnValue = null; //忽略字段属性异常
        }

        return columnValue;
    }

    /**
     * Looks up Deleted events for the form id between the two dates and returns their record ids.
     * getDataSet passes startDateTime and the page's high-water mark, so an empty page gives a
     * range that both begins and ends at startDateTime.
     */
    private List<String> getDeletedIds(FormSyncMetaEntity formSyncMetaEntity, Date beginDate, Date endDate) {
        Collection<EventSourceEntity> eventSourceEntities = eventSourceRepository.findAll(EventAction.Deleted, formSyncMetaEntity.getFormMeta().getFormId(), beginDate, endDate);
        return eventSourceEntities.stream().map(ii -> ii.getRecordId()).collect(Collectors.toList());
    }

    /**
     * Computes a capped window end; minus with a negative amount adds. A time more than 5*365 days
     * before now advances by 6*365 days, and any other time advances by 60 days. The result is
     * never later than now, so a time 7*365 days back gives about one year back, and yesterday
     * gives now.
     */
    private Timestamp getNextSectionDate(Timestamp fetchModifiedTime) {
        //计算下截止同步日期 如果系统时间 和 最新同步以来已经超过 5年 步长6年 否则60天；不超过当前时间
        Instant fetchedModifiedTimeInstant = Instant.ofEpochMilli(fetchModifiedTime.getTime());
        if (fetchedModifiedTimeInstant.isBefore(Instant.now().minus(5 * 365, ChronoUnit.DAYS))) {
            //超过5年，加载6年的数据
            fetchedModifiedTimeInstant = fetchedModifiedTimeInstant.minus(-1 * 6 * 365, ChronoUnit.DAYS);
        } else {
            fetchedModifiedTimeInstant = fetchedModifiedTimeInstant.minus(-60, ChronoUnit.DAYS);
        }

        Timestamp endFetchedModifiedTime = Timestamp.from(Instant.now());
        if (fetchedModifiedTimeInstant.isBefore(endFetchedModifiedTime.toInstant())) {
            endFetchedModifiedTime = Timestamp.from(fetchedModifiedTimeInstant);
        }

        return endFetchedModifiedTime;
    }


    /**
     * Column lists keyed by JDBC URL and table name, shared by all instances.
     */
    private static Map<String, Collection<DataSetDto.Column>> cache_MetaTableColumns = new ConcurrentHashMap<>();

    private Collection<DataSetDto.Column> getTableMetaColumns(String connectionJdbcUrl, String tableName, ResultSetMetaData metaData) throws SQLException {
        String tableColumnCacheKey = String.format("url=%s;table=%s", connectionJdbcUrl, tableName);
        Collection<DataSetDto.Column> columns = cache_MetaTableColumns.get(tableColumnCacheKey);
        // The cached list is reused only when its size matches the current result's column count.
        // Otherwise it is rebuilt from the metadata, using column names alone in result order, and
        // replaces the cache entry.
        if (columns == null || columns.size() != metaData.getColumnCount()) {
            //获取字段列表
            columns = new ArrayList<>();
            for (int colIndex = 1; colIndex <= metaData.getColumnCount(); colIndex++) {
                columns.add(DataSetDto.Column.create(
                        metaData.getColumnName(colIndex)
                ));
            }
            cache_MetaTableColumns.put(tableColumnCacheKey, columns);
        }

        return columns;
    }
}
