/*
 * Holds fixed in-memory demo content for the UI: six sample posts covering every Kind, five
 * message-center rows, and two of the user's own listings. All three are top-level read-only lists
 * whose times and prices are preformatted strings, so nothing here is computed or parsed at
 * runtime.
 */
package com.velvinia.app.ui

/**
 * Post arguments are positional, so each entry must follow Post's parameter order. The sell and
 * rent entries fill the four slots after the contact name (post 3 leaves the first one null). The
 * buy and want entries pass null for all four, and the want entry uses the price 面议 with an empty
 * unit.
 */
val DemoPosts = listOf(
    // 设备出售
    Post(1, Kind.SELL, "深圳", "18 小时前", "8×H100 整机 1 台，超微 4U 平台 99 新", "Supermicro 4U 8×H100 · 1 件 · 99 新", "2,180,000", "台", 6, "张先生", "4U 8-GPU", "Supermicro", "4U 8×H100", "99 新", "1 件", "服务器整机",
        "8 张 H100 SXM5 + 超微 4U 平台，2TB 内存、NVMe 系统盘，99 新。整机现货，含原厂配件和导轨；深圳可上门验机、跑训练测试，支持整机保价发货。"),
    Post(2, Kind.SELL, "深圳", "19 小时前", "出 NVIDIA H100 80G SXM5 加速卡 2 张，全新原盒", "NVIDIA H100 80G SXM5 · 2 件 · 全新", "245,000", "台", 5, "王先生", "H100", "NVIDIA", "H100 80G SXM5", "全新", "2 件", "GPU 显卡",
        "全新原盒原封 H100 80G SXM5，2 张一起出，深圳可自提验货，支持刷卡对公。"),
    Post(3, Kind.SELL, "杭州", "20 小时前", "DDR4 64G 2933 ECC REG 内存 16 条，9 成新", "SAMSUNG DDR4 64G 2933 · 16 件 · 9 成新", "2,650", "台", 4, "李先生", null, "SAMSUNG", "DDR4 64G 2933", "9 成新", "16 件", "内存",
        "机房下架三星 DDR4 64G 2933 ECC REG，16 条，9 成新，测试通过，杭州可自提。"),
    // 算力出租
    Post(4, Kind.RENT, "深圳", "21 小时前", "出租 8 卡 H100 整机，按卡时计价，深圳机房可长租", "8×H100 · 按卡时 · 深圳机房", "28", "卡时", 3, "陈先生", "8×H100", "Supermicro", "8×H100", "全新", "1 台", "算力出租",
        "深圳自建机房，8 卡 H100 整机出租，按卡时 28 元/卡/小时，可月租，机房可参观。"),
    // 设备求购
    Post(5, Kind.BUY, "北京", "1 天前", "求购 H100 80G 显卡 4 张，预算 20 万/张，可长期", "NVIDIA H100 80G · 采购 4 件", "200,000", "张", 12, "赵先生", null, null, null, null, "4 张", "GPU 显卡",
        "长期求购 H100 80G，先要 4 张，预算 20 万/张，要求全新或 99 新、可验货，北京可面交。"),
    // 算力求租
    Post(6, Kind.WANT, "上海", "1 天前", "求租 A100 80G 8 卡，租期 3 个月，预算面议", "A100 80G · 8 卡 · 3 个月", "面议", "", 10, "周先生", null, null, null, null, "8 卡", "算力求租",
        "项目需要 A100 80G 8 卡，租期 3 个月，要求机房正规、可开票，预算面议。"),
)

// 消息中心演示数据
val DemoMessages = listOf(
    MsgRow("到期", "信息还有 2 小时到期", "《出租 8 卡 H100 整机，按卡时计价，深圳机房可…》将于 2 小时后自动下线；还想继续展示可以一键重新发布。", "1 小时前", true, 1),
    MsgRow("下线", "你的信息已下线", "《B300 288G AI 加速卡 4 张，全新接受预…》已到期自动下线。这条信息共被 521 人查看。", "2 小时前", true, 2),
    MsgRow("公告", "平台公告：新增「算力出租 / 算力求租」", "现在可以发布算力出租和求租信息了：出租按卡时或按月报价，求租写清需求和预算。", "20 小时前", false, 3),
    MsgRow("联系", "你的联系方式被点击", "《B300 288G AI 加速卡 4 张》今天有 3 位会员点击查看了你的手机号/微信。", "1 天前", false, 4),
    MsgRow("查看", "信息被查看了 50 次", "《B300 288G AI 加速卡 4 张》累计被查看 50 次（首次、10、50、100 次各提醒一次）。", "2 天前", false, 5),
)

// 「我发布的」管理数据 —— 演示用
val DemoMyListings = listOf(
    MyListing("8×H100 整机 1 台，超微 4U 平台 99 新", "深圳 · 剩 24 小时 · 浏览 549", "¥ 2,180,000/台", "4U 8-GPU"),
    MyListing("出租 8 卡 H100 整机，按卡时计价，深圳机房可长租", "深圳 · 剩 1 小时 · 浏览 187", "¥ 28/卡时", "8×H100"),
)
