/*
 * Seeds a two-phase campaign and its participants through JDBC and builds the statistics rows with
 * ActivityStatiscService.fission. PojoExport2Excel.printByAnnotation writes them into a mock
 * response, and POI parses the bytes back to check the header and one row per participant. Each
 * phase adds its own count/goal, status and reward columns.
 */
package cn.mirevo.scrm.weixin.utils;

import static org.assertj.core.api.Assertions.assertThat;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.activity.dto.req.ActivityStatisticReq;
import cn.mirevo.scrm.weixin.activity.dto.resp.OfficialActiTaskResp;
import cn.mirevo.scrm.weixin.activity.service.ActivityStatiscService;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

/** A fission campaign's statistics exported as an .xlsx to the response a caller hands in. */
class PojoExport2ExcelTest extends StandInTest {

    @Autowired
    private ActivityStatiscService statiscService;

    @Test
    void exportsTheCampaignStatistics() throws Exception {
        // A nanoTime suffix keeps the app id unique, so selecting by app id finds only this run's
        // campaign.
        String appId = "wxstat" + System.nanoTime();
        // two phases, both with e-book prizes: no 快递单号 column
        jdbc.update("insert into official_acti (biz_id, app_id, name, template, content) values (7, ?, '裂变', '001', ?)",
                appId, "{\"msgDtoList\":[{\"type\":0,\"goal\":1},{\"type\":0,\"goal\":2}]}");
        Long actiId = jdbc.queryForObject("select id from official_acti where app_id = ?", Long.class, appId);
        task(actiId, appId, "o1", "nick-1", 1, 1, 1, "张三", "人民路1号");
        // Counts show as amount over each goal of phase_goals 1,2: o2 (amount 2) gives 2/1 and
        // 2/2, and o1 gives 1/1 and 1/2. o1 completed one phase, so its second phase is 未完成. The
        // expected rows pair has_reward 1 with a reward in phase one only and 3 with rewards in
        // both.
        task(actiId, appId, "o2", "nick-2", 2, 2, 3, "李四", "人民路2号");

        ActivityStatisticReq req = new ActivityStatisticReq();
        req.setId(actiId);
        List<OfficialActiTaskResp> rows = statiscService.fission(req, 7L);
        MockHttpServletResponse response = new MockHttpServletResponse();
        PojoExport2Excel.printByAnnotation(rows, OfficialActiTaskResp.class, response, "统计", "统计", null, false);

        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()))) {
            Sheet sheet = wb.getSheet("统计");
            // getLastRowNum is zero-based, so 2 means the header plus two data rows; o2's row
            // comes first although o1 was inserted first.
            assertThat(sheet.getLastRowNum()).isEqualTo(2);
            assertThat(cells(sheet.getRow(0))).containsExactly("粉丝昵称", "姓名", "手机号", "收货地址", "任务开始时间",
                    "一阶扫码关注人数/目标值", "一阶任务状态", "一阶任务有无奖励", "二阶扫码关注人数/目标值", "二阶任务状态", "二阶任务有无奖励");
            assertThat(cells(sheet.getRow(1))).containsExactly("nick-2", "李四", "13800000002", "人民路2号", "2026-12-01 10:00:00",
                    "2/1", "完成", "有", "2/2", "完成", "有");
            assertThat(cells(sheet.getRow(2))).containsExactly("nick-1", "张三", "13800000001", "人民路1号", "2026-12-01 10:00:00",
                    "1/1", "完成", "有", "1/2", "未完成", "无");
        }

        // a campaign nobody took part in yet exports the headers alone
        jdbc.update("insert into official_acti (biz_id, app_id, name, template, content) values (7, ?, '空', '001', ?)", appId + "e",
                "{\"msgDtoList\":[{\"type\":0,\"goal\":1}]}");
        req.setId(jdbc.queryForObject("select id from official_acti where app_id = ?", Long.class, appId + "e"));
        MockHttpServletResponse empty = new MockHttpServletResponse();
        PojoExport2Excel.printByAnnotation(statiscService.fission(req, 7L), OfficialActiTaskResp.class, empty, "统计", "统计", null, false);
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(empty.getContentAsByteArray()))) {
            Sheet sheet = wb.getSheet("统计");
            // A last-row index of zero means the header row alone; with one phase only the leading
            // columns are checked.
            assertThat(sheet.getLastRowNum()).isZero();
            assertThat(cells(sheet.getRow(0))).startsWith("粉丝昵称", "姓名", "手机号", "收货地址");
        }
    }

    /**
     * Writes one participant into three tables: the task (status 1, goals 1,2, fixed create time),
     * the fan with its nickname, and the profile. The mobile is 1380000000 plus the open id minus
     * its first character, so o2 gives 13800000002.
     */
    private void task(Long actiId, String appId, String openId, String nickname, int amount, int completed, int reward,
            String name, String address) {
        jdbc.update("insert into official_acti_task (acti_id, app_id, open_id, status, amount, phase_goals, completed_phase_num,"
                + " has_reward, create_time) values (?, ?, ?, 1, ?, '1,2', ?, ?, '2026-12-01 10:00:00')",
                actiId, appId, openId, amount, completed, reward);
        jdbc.update("insert into official_account_fans (unique_id, biz_id, app_id, open_id, nickname, subscribe) values (md5(?), 7, ?, ?, ?, 1)",
                appId + openId, appId, openId, nickname);
        jdbc.update("insert into official_fans_extend (app_id, open_id, name, mobile, address) values (?, ?, ?, ?, ?)",
                appId, openId, name, "1380000000" + openId.substring(1), address);
    }

    /**
     * Reads each cell as a string, so the export must write counts and dates as text;
     * getStringCellValue throws on a numeric cell.
     */
    private static List<String> cells(Row row) {
        List<String> values = new ArrayList<>();
        for (Cell cell : row) {
            values.add(cell.getStringCellValue());
        }
        return values;
    }
}
